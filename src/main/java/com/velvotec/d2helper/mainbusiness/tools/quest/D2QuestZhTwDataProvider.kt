/*
 * Supplies a fixed block of quest guide text as a single string. Calling the object returns
 * JavaScript source that declares a variable questData holding an array of five groups. Each group
 * pairs an action number from 1 to 5 with a quests list, and each quest carries an icon file name,
 * a title and an info field of HTML paragraphs in Traditional Chinese. The object holds no state,
 * so every call returns identical text and calls need no particular order. The returned text
 * begins with a var declaration and ends with a semicolon, so a JSON parser rejects it as is,
 * while the array between the first [ and the last ] is JSON-shaped.
 */
package com.velvotec.d2helper.mainbusiness.tools.quest

/**
 * Implementing the function type () -> String lets this object be passed wherever a zero-argument
 * String supplier is expected, and lets callers write D2QuestZhTwDataProvider() directly. As a
 * Kotlin object there is exactly one instance. The groups are ordered by their action value: the
 * first, second, third and fifth hold six quests each and the fourth holds three, for 27 quests in
 * total. A new group or quest has to keep the same keys (quests and action per group; icon, name
 * and info per quest), because every existing entry uses exactly that shape.
 */
object D2QuestZhTwDataProvider: () -> String{
    /**
     * Returns the raw string literal exactly as written, with no trimIndent or trimMargin applied.
     * The result therefore starts with a newline, keeps the leading spaces of every line, and ends
     * with a newline plus the indentation that precedes the closing quotes. Traced on the first
     * characters: a newline, then eight spaces, then "var questData = [". Code that slices,
     * compares or hashes this text by position has to account for that surrounding whitespace.
     * Since the literal is a constant, repeated calls produce equal strings, and nothing is built
     * at run time.
     */
    override fun invoke(): String {
        // Backslash escapes are not processed inside this raw string, so the single quotes in the
        // HTML style attributes need no escaping. A dollar sign followed by a name or a brace
        // would still be read as a template, so any literal dollar sign must be written as ${'$'};
        // the current text contains none. Inside each info value, step paragraphs use color #FFF,
        // the reward line uses #CEBC86, and details or hints use #6091A6, and some reward
        // paragraphs nest further p elements. A double quote typed inside an info value would end
        // that JSON string early, which is why the attributes use single quotes.
        return """
        var questData = [
            {
                "quests": [
                    {
                        "icon": "a1q1.png",
                        "name": "邪惡洞窟",
                        "info": "<p style='color: #FFF'> -去找阿卡拉（Akara）女巫，在流亡者營地外的荒野中尋找邪惡洞穴。</ p><p style='color: #FFF'> -消滅洞穴裏所有的怪物。</ p><p style='color: #FFF'> -回去找阿卡拉（Akara）領取獎勵。</ p><p style='color: #CEBC86'>獎勵：1點技能值和免費洗點機會（只有一次）</p>"
                    },
                    {
                        "icon": "a1q2.png",
                        "name": "褻瀆的墓地",
                        "info": "<p style='color: #FFF'> -去找卡夏（Kashya）她要你去找叛徒血鴉（Blood Raven），在埋骨之地裏找到血鴉（注意不要走到石槐曠野）。</ p><p style='color: #FFF'> -消滅血鴉。</ p><p style='color: #FFF'> -回去找卡夏領取獎勵。</ p><p style='color: #CEBC86'>獎勵：<p style='color: #6091A6'>一名羅格傭兵</p></p>"
                    },
                    {
                        "icon": "a1q3.png",
                        "name": "尋找凱恩",
                        "info": "<p style='color: #FFF'> -穿過地下通道（Underground Passage）前往黑暗森林，找到艾尼弗斯（Inifuss）大樹，拿到卷軸。</ p><p style='color: #FFF'> -回城找阿卡拉。</ p><p style='color: #FFF'> -到石塊曠野裏的找到5根石柱。 按照順序點擊這些石頭（隨便點，順序錯了也不會重來）。 進入前往崔斯特姆的。</ p><p style='color: #FFF'> -找到並營救迪卡德·凱恩。</ p><p style='color: #FFF'> -回城與阿卡拉交談，領取獎勵。</ p><p style='color: #CEBC86'>獎勵：<p style='color: #6091A6'>找凱恩可以钒定物品</p><p style='color: #6091A6'>金色戒指</p><p style='color: #6091A6'>第一幕NPC物品售價降低至90%。</ p></p><p style='color: #6091A6'>提示：<p style='color: #6091A6'>戒指的級別：</p><p style='color: #6091A6'>7/28/49</p><p style='color: #6091A6'>減價對賭博無效，對黑吉德的運氣和邊緣可疊加。</ p></p>"
                    },
                    {
                        "icon": "a1q4.png",
                        "name": "遺忘之塔",
                        "info": "<p style='color: #FFF'> -從黑暗森林走到黑色沼澤（黑色荒地），找到高塔。</ p><p style='color: #FFF'> -到高塔最後一層。</ p><p style='color: #FFF'> -擊殺女伯爵。</ p><p style='color: #CEBC86'>獎勵：無</p>"
                    },
                    {
                        "icon": "a1q5.png",
                        "name": "工欲善其事",
                        "info": "<p style='color: #FFF'> -從黑色荒地到修道院，在修道院營房裏找到赫拉迪姆之鎚。</ p><p style='color: #FFF'> -回城與恰西對話。</ p><p style='color: #FFF'> -恰西會給一件物品注入魔法力量。</ p><p style='color: #CEBC86'>獎勵：打造一件金色物品。</ p><p style='color: #6091A6'>提示：最少等級8才可以完成這個任務。</ p>"
                    },
                    {
                        "icon": "a1q6.png",
                        "name": "為姐妹們復仇",
                        "info": "<p style='color: #FFF'> -在修道院進入地下墓穴，在最後一層找到安達莉爾的巢穴。</ p><p style='color: #FFF'> -消滅安達莉爾。</ p><p style='color: #FFF'> -後找瓦瑞夫，選擇“向東走”，至魯·高因。</ p><p style='color: #CEBC86'>獎勵：無</p>"
                    }
                ],
                "action": 1
            },
            {
                "quests": [
                    {
                        "icon": "a2q1.png",
                        "name": "羅達門特的巢穴",
                        "info": "<p style='color: #FFF'> -進入城中的下水道，找到羅達門特巢穴。</ p><p style='color: #FFF'> -消滅羅達門特。</ p><p style='color: #FFF'> -回城找阿特瑪獲得獎勵。</ p><p style='color: #CEBC86'>獎勵：<p style='color: #6091A6'>+1技能</p><p style='color: #6091A6'>與阿特瑪對話，NPC物品的售價減低到90%</p></p>"
                    },
                    {
                        "icon": "a2q2.png",
                        "name": "赫拉迪姆之杖",
                        "info": "<p style='color: #FFF'> -在乾燥高地的亡者大殿中尋找赫拉迪克方塊。 在偏遠綠洲地下的蛆蟲巢穴中找到杖。 蒐索利爪蝮蛇神殿尋找杖符。</ p><p style='color: #FFF'> -使用赫拉迪姆方塊合成杖和蛇符。</ p><p style='color: #FFF'> -帶著法杖進入塔·拉夏之墓（與最後一個任務關聯）。</ p><p style='color: #CEBC86'>獎勵：可以使用赫拉迪克方塊</p>"
                    },
                    {
                        "icon": "a2q3.png",
                        "name": "蔽日黑暗",
                        "info": "<p style='color: #FFF'> -遊戲中天空會突然變黑，回城詢問卓格楠關於天空突然變黑的事。</ p><p style='color: #FFF'> -找到在群蛇峽谷中的利爪蝮蛇神殿，在二層點擊毒蛇祭壇。</ p><p style='color: #FFF'> -與魯·高因的居民們對話。</ p><p style='color: #CEBC86'>獎勵：無</p>"
                    },
                    {
                        "icon": "a2q4.png",
                        "name": "秘法聖殿",
                        "info": "<p style='color: #FFF'> -從城中左下角的王宮中尋找神秘避難所。</ p><p style='color: #FFF'> -與卓格楠交談。</ p><p style='color: #FFF'> -在避難所4個方向中的一個方向位置找到霍拉松的日誌。</ p><p style='color: #FFF'> -獲得進入塔拉夏墓穴的標記符號。</ p><p style='color: #CEBC86'>獎勵：無</p>"
                    },
                    {
                        "icon": "a2q5.png",
                        "name": "召喚師",
                        "info": "<p style='color: #FFF'> -消滅庇護所中的召喚者。</ p><p style='color: #FFF'> -回到城裡打探更多消息。</ p><p style='color: #CEBC86'>獎勵：無</p>"
                    },
                    {
                        "icon": "a2q6.png",
                        "name": "七座古墓",
                        "info": "<p style='color: #FFF'> -根據任務顯示的符號，找到塔·拉夏之墓（門口有符號，和任務上的一致才是真墓）。</ p><p style='color: #FFF'> -消滅督瑞爾。</ p><p style='color: #CEBC86'>獎勵：無</p>"
                    }
                ],
                "action": 2
            },
            {
                "quests": [
                    {
                        "icon": "a3q1.png",
                        "name": "黃金鳥",
                        "info": "<p style='color: #FFF'> -打怪會隨機掉落一個玉石雕像，打到後與凱恩對話。</ p><p style='color: #FFF'> -向梅席夫展示雕像。</ p><p style='color: #FFF'> -詢問凱恩關於黃金鳥的事情。</ p><p style='color: #FFF'> -將黃金鳥交給奧科。</ p><p style='color: #FFF'> -回去找奧科領取獎勵。</ p><p style='color: #CEBC86'>獎勵：永久提升生命最大值20點。</ p><p style='color: #6091A6'>提示：雕像一般在暗金怪身上</p>"
                    },
                    {
                        "icon": "a3q2.png",
                        "name": "古代宗教之刃",
                        "info": "<p style='color: #FFF'> -在剝皮魔叢林中找到一個暗金小人怪，會掉落吉德賓。</ p><p style='color: #FFF'> -回城和奧瑪斯對話。</ p><p style='color: #FFF'> -與艾席拉交談。</ p><p style='color: #FFF'> -與奧瑪斯交談。</ p><p style='color: #FFF'> -在港口裏打聽一下關於吉德賓的事情。</ p><p style='color: #CEBC86'>獎勵：黃金戒指</p><p style='color: #6091A6'>提示：<p style='color: #6091A6'>戒指的LV:</p><p style='color: #6091A6'>21/35/65</p></p>"
                    },
                    {
                        "icon": "a3q4.png",
                        "name": "克林姆的遺願",
                        "info": "<p style='color: #FFF'> -找到卡林姆的遺物，需要4樣東西。 在蜘蛛洞窟中尋找他的眼球，注意不是蜘蛛巢穴。</ p><p style='color: #FFF'> -在剝皮魔監牢中尋找卡林姆的大腦。</ p><p style='color: #FFF'> -在崔凡克尋找卡林姆的連枷。</ p><p style='color: #FFF'> -在庫拉斯特集市的下水道裏尋找卡林姆的心臟。</ p><p style='color: #FFF'> -使用赫拉迪姆方塊合成連枷、眼球、心臟和大腦。</ p><p style='color: #FFF'> -使用合成的連枷在崔凡克擊碎強迫之球。</ p><p style='color: #FFF'> -詢問凱恩關於卡林姆遺物的事情。</ p><p style='color: #CEBC86'>獎勵：無</p>"
                    },
                    {
                        "icon": "a3q3.png",
                        "name": "藍伊森之書",
                        "info": "<p style='color: #FFF'> -在庫拉斯特集市、庫拉斯特上層區和庫拉斯特堤道的六個神殿中尋找蘭姆·艾森之書。</ p><p style='color: #FFF'> -與奧科交談。</ p><p style='color: #CEBC86'>獎勵：+5内容點</p>"
                    },
                    {
                        "icon": "a3q5.png",
                        "name": "晦影神殿",
                        "info": "<p style='color: #FFF'> -從集市上層來到在崔凡克，找到黑化神殿。</ p><p style='color: #FFF'> -消滅高庭理事會。</ p><p style='color: #FFF'> -向凱恩尋求幫助。</ p><p style='color: #FFF'> -問問奧瑪斯有關黑化神殿的事。</ p><p style='color: #CEBC86'>獎勵：無</p>"
                    },
                    {
                        "icon": "a3q6.png",
                        "name": "守護者",
                        "info": "<p style='color: #FFF'> -使用合成的連枷攻擊強迫之球，打開通向墨菲斯托的囚牢的通道。</ p><p style='color: #FFF'> -在第三層墨菲斯托的囚牢中找到他。</ p><p style='color: #FFF'> -消滅墨菲斯托。</ p><p style='color: #CEBC86'>獎勵：無</p>"
                    }
                ],
                "action": 3
            },
            {
                "quests": [
                    {
                        "icon": "a4q1.png",
                        "name": "墮落的天使",
                        "info": "<p style='color: #FFF'> - 在絕望平原尋找伊卒爾。</p><p style='color: #FFF'> - 消滅控制伊卒爾靈魂的惡魔。</p><p style='color: #FFF'> - 與伊卒爾的靈魂交談。</p><p style='color: #FFF'> - 去找泰瑞爾，領取獎勵。</p><p style='color: #CEBC86'>奖励：+2技能</p>"
                    },
                    {
                        "icon": "a4q2.png",
                        "name": "地獄熔爐",
                        "info": "<p style='color: #FFF'> -把墨菲斯托的靈魂石帶到地獄熔爐。</ p><p style='color: #FFF'> -在地獄熔爐處摧毀墨菲斯托的靈魂石。</ p><p style='color: #CEBC86'>獎勵：<p style='color: #6091A6'>寶石、符文，地獄難度會掉落較高等級符文</p><p style='color: #6091A6'>普通難度：1-11#</p><p style='color: #6091A6'>噩夢難度：12-22</p><p style='color: #6091A6'>地獄難度：15-25</p></p>"
                    },
                    {
                        "icon": "a4q3.png",
                        "name": "恐懼的終結",
                        "info": "<p style='color: #FFF'> -繼續往前走，來到迪亞波羅的避難所。</ p><p style='color: #FFF'> -消滅迪亞波羅。</ p><p style='color: #CEBC86'>獎勵：無</p>"
                    }
                ],
                "action": 4
            },
            {
                "quests": [
                    {
                        "icon": "a5q1.png",
                        "name": "哈洛加斯圍城戰",
                        "info": "<p style='color: #FFF'> -在血腥丘陵消滅督軍山克。</ p><p style='color: #FFF'> -找拉蘇克領取獎勵。</ p><p style='color: #CEBC86'>獎勵：打孔</p><p style='color: #6091A6'>提示：<p style='color: #6091A6'>白色物品打孔始終為基於物品等級下的最大孔數。< p><p style='color: #6091A6'>藍色物品打孔數1~2之間隨機。</ p><p style='color: #6091A6'>稀有、暗金、套裝打孔數固定為1。</ p></p>"
                    },
                    {
                        "icon": "a5q2.png",
                        "name": "亞瑞特山的救援行動",
                        "info": "<p style='color: #FFF'> -在冰凍高地找到15個阿兵哥（3波）。</ p><p style='color: #FFF'> -營救阿兵哥。</ p><p style='color: #FFF'> -回去找誇爾凱克領取獎勵。</ p><p style='color: #CEBC86'>獎勵：<p style='color: #6091A6'>可以雇傭野蠻人傭兵</p><p style='color: #6091A6'>7-9符文</p></p>"
                    },
                    {
                        "icon": "a5q3.png",
                        "name": "冰凍囚牢",
                        "info": "<p style='color: #FFF'> -在水晶通道下的冰凍之河尋找安雅。</ p><p style='color: #FFF'> -回城找馬拉交談。</ p><p style='color: #FFF'> -返回給安雅解凍。</ p><p style='color: #FFF'> -與馬拉交談領取獎勵。</ p><p style='color: #FFF'> -與安雅交談。</ p><p style='color: #CEBC86'>獎勵：<p style='color: #6091A6'>所有抗性+10。 金色角色專用裝備</p><p style='color: #6091A6'>可以在安亞處賭博</p></p>"
                    },
                    {
                        "icon": "a5q4.png",
                        "name": "哈洛加斯的叛徒",
                        "info": "<p style='color: #FFF'> -使用安雅的傳送門前往尼拉塞克的神殿。</ p><p style='color: #FFF'> -消滅尼拉塞克。</ p><p style='color: #FFF'> -回城和安雅對話，然後穿過水晶通道、經過冰川小徑、登上亞瑞特山。</ p><p style='color: #CEBC86'>獎勵：給一件物品打上你自己的名字</p>"
                    },
                    {
                        "icon": "a5q5.png",
                        "name": "祭儀試煉",
                        "info": "<p style='color: #FFF'> -穿過先祖之路，找到亞瑞特之巔的幾比特先祖。</ p><p style='color: #FFF'> -啟動天壇進入戰鬥。</ p><p style='color: #FFF'> -在不離開亞瑞特山的情況下打敗三比特先祖。</ p><p style='color: #CEBC86'>獎勵：大量的經驗值</p><p style='color: #6091A6'>提示：角色等級限制：20/40/60。</ p>"
                    },
                    {
                        "icon": "a5q6.png",
                        "name": "毀滅的前夕",
                        "info": "<p style='color: #FFF'> -進入世界之石，找到巴爾的王座大廳。</ p><p style='color: #FFF'> -消滅巴爾的僕從。</ p><p style='color: #FFF'> -消滅巴爾。</ p><p style='color: #FFF'> -與泰瑞爾交談。</ p><p style='color: #FFF'> -回城。</ p><p style='color: #CEBC86'>獎勵：進入下一難度</p>"
                    }
                ],
                "action": 5
            }
        ];
        """
    }

}
