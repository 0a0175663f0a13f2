/*
 * Supplies quest reference data as one fixed block of text, in the shape of a script statement
 * that assigns an array to a variable named questData. The array holds five act entries. Each
 * entry pairs an "action" number, 1 to 5, with a "quests" list. Each quest carries an icon file
 * name, a display name and an "info" HTML fragment. The quest text is in English, while the reward
 * and hint paragraphs are in Chinese. The data sits behind a function type, so any caller that
 * takes a () -> String provider can be handed this object and read the text by calling it.
 */
package com.velvotec.d2helper.mainbusiness.tools.quest

/**
 * As a Kotlin object this is a single shared instance with no state. Implementing () -> String
 * lets it be passed wherever a string-producing lambda is expected, and calling QuestDataEnUs()
 * goes straight to invoke. The act counts are six, six, six, three and six quests. Within the
 * third act the icons run a3q1, a3q2, a3q4, a3q3, a3q5, a3q6, so a quest's icon file cannot be
 * worked out from its position in the list.
 */
internal object QuestDataEnUs : () -> String {
    /**
     * Each call builds a string from a raw literal with no escapes and no trimIndent, so the
     * leading newline, the indentation and the trailing semicolon are all part of the result. The
     * literal contains no dollar sign, so nothing is interpolated, and every call yields the same
     * text. The text opens with "var questData =" rather than a bare array, so handing the whole
     * string to a strict JSON parser would fail. Each info value is markup with inline colour
     * styles and is meant to be rendered as HTML, not shown as plain text.
     */
    override fun invoke(): String = """
        var questData = [
            {
                "quests": [
                    {
                        "icon": "a1q1.png",
                        "name": "Den of Evil",
                        "info": "<p style='color: #FFF'> - Look for the Den in the wilderness out side the Rogues'Camp.</p><p style='color: #FFF'> - Kill all the monsters in the Den.</p><p style='color: #FFF'> - Return to Akara for a reward.</p><p style='color: #CEBC86'>奖励：1点技能点数和1次免费洗点机会</p>"
                    },
                    {
                        "icon": "a1q2.png",
                        "name": "Sisters' Burial Grounds",
                        "info": "<p style='color: #FFF'> - Look for Blood Raven in the Burial Grounds next to the Cold Plains.</p><p style='color: #FFF'> - Kill Blood Raven.</p><p style='color: #FFF'> - Return to Kashya for a reward.</p><p style='color: #CEBC86'>奖励：<p style='color: #6091A6'>一个免费的弓箭手佣兵<p><p style='color: #6091A6'>可以在卡夏处雇佣弓箭手</p></p>"
                    },
                    {
                        "icon": "a1q3.png",
                        "name": "The Search for Cain",
                        "info": "<p style='color: #FFF'> - Go through the Underground Passage to the DarkWood,search for the Tree of Inifuss,and recover the Scroll.</p><p style='color: #FFF'> - Take the Scroll of Inifuss to Akara.</p><p style='color: #FFF'> - Go to the Cairn Stones in the Stony Field.Touch the Stones in the order found on the Scroll of Inifuss.Enter the portal to Tristram,but beware the danger that lies ahead.</p><p style='color: #FFF'> - Find and rescue Deckard Cain.</p><p style='color: #FFF'> - Talk to Akara for a reward.</p><p style='color: #CEBC86'>奖励：<p style='color: #6091A6'>凯恩开始免费鉴定物品</p><p style='color: #6091A6'>一个魔法/稀有的戒指</p><p style='color: #6091A6'>第一幕中NPC物品售价降低至90%。</p></p><p style='color: #6091A6'>提示：<p style='color: #6091A6'>戒指的级别：</p><p style='color: #6091A6'>普通难度：Lvl7的魔法戒指</p><p style='color: #6091A6'>噩梦难度：Lvl28的稀有戒指</p><p style='color: #6091A6'>地狱难度：Lvl49的稀有戒指</p><p style='color: #6091A6'>减价对赌博无效，此外暗金物品【黑吉德的运气】、符文之语【边缘】的减价是在90%的基础上再减</p></p>"
                    },
                    {
                        "icon": "a1q4.png",
                        "name": "The Forgotten Tower",
                        "info": "<p style='color: #FFF'> - Look for the Tower in the Black Marsh beyond the Dark Wood.</p><p style='color: #FFF'> - Explore the cellar dungeons beneath the Tower ruins.</p><p style='color: #FFF'> - Dispose of the evil Countess.</p><p style='color: #CEBC86'>奖励：无</p>"
                    },
                    {
                        "icon": "a1q5.png",
                        "name": "Tools of the Trade",
                        "info": "<p style='color: #FFF'> - Look for the Horadric Malus in the Monastery Barracks.Be ware of the Smith that guardsit.</p><p style='color: #FFF'> - Return the Horadric Malus to Charsi.</p><p style='color: #FFF'> - Charsiwillimbueanitemwithmagicalpower.</p><p style='color: #CEBC86'>奖励：注入一件物品,由普通物品变为稀有（金色）物品。</p><p style='color: #6091A6'>提示：你需要最少等级8才可以完成这个任务。</p>"
                    },
                    {
                        "icon": "a1q6.png",
                        "name": "Sisters to the Slaughter",
                        "info": "<p style='color: #FFF'> - Find Andariel's Lair in the depths of the Monastery Catacombs.</p><p style='color: #FFF'> - Kill Andariel.</p><p style='color: #FFF'> - Return to Warriv to take the Caravan East.</p><p style='color: #CEBC86'>奖励：无</p>"
                    }
                ],
                "action": 1
            },
            {
                "quests": [
                    {
                        "icon": "a2q1.png",
                        "name": "Radament's Lair",
                        "info": "<p style='color: #FFF'> - Find Radament's Lair in the Lut Ghole in sewers.</p><p style='color: #FFF'> - Kill Radament.</p><p style='color: #FFF'> - Return to Atma for a reward.</p><p style='color: #CEBC86'>奖励：<p style='color: #6091A6'>永久提升1技能的书</p><p style='color: #6091A6'>与旅店附近阿特玛对话,获得鲁.高因的信任,该地NPC物品的售价减低到90%</p></p>"
                    },
                    {
                        "icon": "a2q2.png",
                        "name": "The Horadric Staff",
                        "info": "<p style='color: #FFF'> - Show the scroll to Cain in Lut Gho lein.</p><p style='color: #FFF'> - Search the Halls of the Deadunder the Dry Hills for the Cube.Search the Maggot Lair under the Far Oasis for the Shaft.Search the Claw Viper Temple for the Head piece.</p><p style='color: #FFF'> - Use the Horadric Cube to restore the Staff.</p><p style='color: #FFF'> - Take the Staff into Tal Rasha's Tomb.</p><p style='color: #FFF'> - Take the artifacts to Cainin Lut Gho lein.</p><p style='color: #CEBC86'>奖励：获得赫拉迪克方块</p>"
                    },
                    {
                        "icon": "a2q3.png",
                        "name": "Tainted Sun",
                        "info": "<p style='color: #FFF'> - Look for the source of the darkness.</p><p style='color: #FFF'> - Ask Drognan about the strange darkness.</p><p style='color: #FFF'> - Destroy the Serpent Altar in the Claw Viper Temple beneath the Valley of Snakes.</p><p style='color: #FFF'> - Speak with the towns folk in Lut Gho lein.</p><p style='color: #CEBC86'>奖励：无</p>"
                    },
                    {
                        "icon": "a2q4.png",
                        "name": "Arcane Sanctuary",
                        "info": "<p style='color: #FFF'> - Look for the Arcane Sanctuary within the Palace.</p><p style='color: #FFF'> - Talk to Drognan.</p><p style='color: #FFF'> - Find Horazon's Journal.</p><p style='color: #FFF'> - Continue the search for the Seventh Tomb.</p><p style='color: #CEBC86'>奖励：无</p>"
                    },
                    {
                        "icon": "a2q5.png",
                        "name": "The Summoner",
                        "info": "<p style='color: #FFF'> - Be ware the Summoner.</p><p style='color: #FFF'> - Kill the Summoner.</p><p style='color: #FFF'> - Return to town for more information.</p><p style='color: #CEBC86'>奖励：无</p>"
                    },
                    {
                        "icon": "a2q6.png",
                        "name": "The Seven Tombs",
                        "info": "<p style='color: #FFF'> - Find Tal Rasha's Tomb.</p><p style='color: #FFF'> - The Symbol of the True Tomb of Tal Rasha.</p><p style='color: #FFF'> - Kill Duriel.</p><p style='color: #CEBC86'>奖励：无</p>"
                    }
                ],
                "action": 2
            },
            {
                "quests": [
                    {
                        "icon": "a3q1.png",
                        "name": "The Golden Bird",
                        "info": "<p style='color: #FFF'> - Ask Cain about the Jade Figurine.</p><p style='color: #FFF'> - Show Meshif the Figurine.</p><p style='color: #FFF'> - Ask Cain about the Golden Bird.</p><p style='color: #FFF'> - Give the Golden Bird to Alkor.</p><p style='color: #FFF'> - Return to Alkor forreward.</p><p style='color: #CEBC86'>奖励：永久提升生命最大值20点的药剂.</p><p style='color: #6091A6'>提示：寻找暗金怪物,一般玉制小人在它们身上.</p>"
                    },
                    {
                        "icon": "a3q2.png",
                        "name": "Blade of the Old Religion",
                        "info": "<p style='color: #FFF'> - Look for the Gidbinn in the Flayer Jungle.</p><p style='color: #FFF'> - Return the Gidbinn to Ormus.</p><p style='color: #FFF'> - Talk to Asheara.</p><p style='color: #FFF'> - Talk to Ormus.</p><p style='color: #FFF'> - Ask around the Docks about the Gidbinn.</p><p style='color: #CEBC86'>奖励：稀有戒指</p><p style='color: #6091A6'>提示：<p style='color: #6091A6'>戒指的LV:</p><p style='color: #6091A6'>普通难度21</p><p style='color: #6091A6'>噩梦难度35</p><p style='color: #6091A6'>地狱难度65</p><p style='color: #6091A6'>戒指的LV是提前设定好的,不会因为你完成任务时的角色等级变化而变化.</p></p>"
                    },
                    {
                        "icon": "a3q4.png",
                        "name": "Khalim's Will",
                        "info": "<p style='color: #FFF'> - Find Khalim'srelics.Search for his Eye in the Spider Cavern.</p><p style='color: #FFF'> - Search for Khalim's Brain in the Flayer Dungeon.</p><p style='color: #FFF'> - Search for Khalim's Flail in Travincal.Bew are the High Council.</p><p style='color: #FFF'> - Search for Khalim's Heart in the Sewers under the Kurast Bazaar.</p><p style='color: #FFF'> - Transmute Khalim'srelics-the Flail,Eye,Heart,and Brain-with the Horadric Cube.</p><p style='color: #FFF'> - UseKhalim's Will to smash the Compelling Orb.</p><p style='color: #FFF'> - Ask Cain about Khalim'srelics.</p><p style='color: #CEBC86'>奖励：无</p>"
                    },
                    {
                        "icon": "a3q3.png",
                        "name": "LamEsen's Tome",
                        "info": "<p style='color: #FFF'> - Search the six temples in the Bazaar,Upper Kurast,and the Causeway for Lam Esen'sTome.</p><p style='color: #FFF'> - Talk to Alkor.</p><p style='color: #CEBC86'>奖励：永久提升5属性点的书</p>"
                    },
                    {
                        "icon": "a3q5.png",
                        "name": "The Blackened Temple",
                        "info": "<p style='color: #FFF'> - Find the Blackened Temple with in Travincal.</p><p style='color: #FFF'> - Kill the High Council.</p><p style='color: #FFF'> - Ask Cain for help.</p><p style='color: #FFF'> - Ask Ormus about the Blackened Temple.</p><p style='color: #CEBC86'>奖励：无</p>"
                    },
                    {
                        "icon": "a3q6.png",
                        "name": "The Guardian",
                        "info": "<p style='color: #FFF'> - Smash the Compelling Orb with Khalim's Will to open the way to Mephisto's Durance.</p><p style='color: #FFF'> - Search for Mephisto in his Durance.</p><p style='color: #FFF'> - Kill Mephisto.</p><p style='color: #CEBC86'>奖励：无</p>"
                    }
                ],
                "action": 3
            },
            {
                "quests": [
                    {
                        "icon": "a4q1.png",
                        "name": "The Fallen Angel",
                        "info": "<p style='color: #FFF'> - Look for Izual in the Plains of Despair.</p><p style='color: #FFF'> - Destroy the demon that holds Izual's soul.</p><p style='color: #FFF'> - Talk to Izual's Spirit.</p><p style='color: #FFF'> - See Tyrael for reward.</p><p style='color: #CEBC86'>奖励：奖励2点技能</p>"
                    },
                    {
                        "icon": "a4q2.png",
                        "name": "Hell's Forge",
                        "info": "<p style='color: #FFF'> - Take Mephisto's Soul stone to the Hell forge.</p><p style='color: #FFF'> - Destroy Mephisto's Soul stone at the Hell forge.</p><p style='color: #CEBC86'>奖励：<p style='color: #6091A6'>一些宝石和符文,符文等级根据游戏难度不同而变化</p><p style='color: #6091A6'>普通难度:艾尔1#-安姆11#</p><p style='color: #6091A6'>噩梦难度:索尔12#-乌姆22#</p><p style='color: #6091A6'>地狱难度:海尔15#-古尔25#</p></p>"
                    },
                    {
                        "icon": "a4q3.png",
                        "name": "Terror's End",
                        "info": "<p style='color: #FFF'> - Find Diablo in his Sanctuary.</p><p style='color: #FFF'> - Kill Diablo.</p><p style='color: #CEBC86'>奖励：无</p>"
                    }
                ],
                "action": 4
            },
            {
                "quests": [
                    {
                        "icon": "a5q1.png",
                        "name": "Siegeon Harrogath",
                        "info": "<p style='color: #FFF'> - Stop the Siege by killing Shenk the Overseer in the Bloody Foothills.</p><p style='color: #FFF'> - Kill Shenk the Overseer.</p><p style='color: #FFF'> - Go talk to Larzuk for your reward.</p><p style='color: #CEBC86'>奖励：拉苏克为你的一件物品打孔</p><p style='color: #6091A6'>提示：<p style='color: #6091A6'>普通（白色）物品打孔始终为基于物品等级下的最大孔数。<p><p style='color: #6091A6'>魔法（蓝色）物品打孔数在1~2之间随机。</p><p style='color: #6091A6'>稀有、暗金、套装打孔数固定为1。</p></p>"
                    },
                    {
                        "icon": "a5q2.png",
                        "name": "Rescueon Mount Arreat",
                        "info": "<p style='color: #FFF'> - Find the Soldiers in the Frigid Highlands.</p><p style='color: #FFF'> - Free the soldiers from their prison and lead them back to town.</p><p style='color: #FFF'> - Return to Qual-Kehk for your reward.</p><p style='color: #CEBC86'>奖励：<p style='color: #6091A6'>可以雇佣野蛮人佣兵</p><p style='color: #6091A6'>获得7#-9#符文</p></p>"
                    },
                    {
                        "icon": "a5q3.png",
                        "name": "Prison of Ice",
                        "info": "<p style='color: #FFF'> - Rescue Anya.</p><p style='color: #FFF'> - Look for Anya under the Crystal line Passage by the Frozen River.</p><p style='color: #FFF'> - Talk to Malah.</p><p style='color: #FFF'> - Use the potion Malah gave you to thaw Anya.</p><p style='color: #FFF'> - Talk to Malah for your reward.</p><p style='color: #FFF'> - Talk to Anya.</p><p style='color: #CEBC86'>奖励：<p style='color: #6091A6'>永久提升所有抗性10的卷轴。一件稀有（金色）的角色专用装备</p><p style='color: #6091A6'>可以在安亚处赌博</p></p>"
                    },
                    {
                        "icon": "a5q4.png",
                        "name": "Betrayal of Harrogath",
                        "info": "<p style='color: #FFF'> - Take Anya's portal to Nihlathak's Temple.</p><p style='color: #FFF'> - Kill Nihlathak.</p><p style='color: #FFF'> - Talk to Anya before you continue through the Crystal line Passage,past the Glacial Trail,to proceed up Mount Arreat to the Summit.</p><p style='color: #CEBC86'>奖励：安亚会给你的一件物品打上你自己的名字（游戏角色名）</p>"
                    },
                    {
                        "icon": "a5q5.png",
                        "name": "Rite of Passage",
                        "info": "<p style='color: #FFF'> - Travel through the Ancient's Way to find the Ancient sat the Arreat Summit.</p><p style='color: #FFF'> - Consult with the Ancients by activating the Altar of the Heavens.</p><p style='color: #FFF'> - Defeat all three Ancients without leaving Mount Arreat.</p><p style='color: #CEBC86'>奖励：大量的经验值.普通难度140万,噩梦难度2000万,地狱难度4000万</p><p style='color: #6091A6'>提示：这个任务是有角色等级限制的,普通为20,噩梦为40,地狱则是60.在你没达到这个等级之前,即使你打败了他们,也无法完成任务</p>"
                    },
                    {
                        "icon": "a5q6.png",
                        "name": "Eve of Destruction",
                        "info": "<p style='color: #FFF'> - Kill Baal in the World stone Chamber before he corrupts it.</p><p style='color: #FFF'> - Find Baal's Throne Room.</p><p style='color: #FFF'> - Kill Baal's Minions.</p><p style='color: #FFF'> - Kill Baal.</p><p style='color: #FFF'> - Talk to Tyreal.</p><p style='color: #FFF'> - Take Tyreal's Portal to Safety.</p><p style='color: #CEBC86'>奖励：无</p>"
                    }
                ],
                "action": 5
            }
        ];
        """
}
