/*
 * Supplies the Simplified Chinese quest guide as one block of JavaScript source text that declares
 * a variable named questData. The object is a function value with no arguments, so a caller gets
 * the text by calling it directly or by passing it anywhere a () -> String is accepted. The text
 * holds five act entries, with action numbered 1 to 5. Each act has a quests array whose entries
 * carry an icon file name, a display name and an info string of HTML paragraphs. No state is kept
 * between calls.
 */
package com.velvotec.d2helper.mainbusiness.tools.quest

/**
 * Being an object, there is a single instance, and internal limits its use to this module.
 * Implementing the function type rather than exposing a property keeps it interchangeable with any
 * other () -> String source, so a caller that chooses a provider per language can hold it as a
 * plain function value.
 */
internal object QuestDataZhCnProvider : () -> String {
    /**
     * The result is built from the literal alone, so every call returns text with the same
     * content, and no input can change it or make it fail.
     */
    override fun invoke(): String {
        // The text is a JavaScript statement, not bare JSON: the leading var questData = and the
        // closing semicolon mean a JSON parser given the whole string would reject it, and only
        // the bracketed array between them is JSON-shaped. Because this is a raw string,
        // backslashes are copied as typed, so the \" around 向东走 reaches the consumer as
        // backslash-quote, which is a valid escaped quote inside the double-quoted info value. A
        // plain quote there would end the value early. A dollar sign followed by a name or brace
        // would be taken as a Kotlin template and interpolated. No trimIndent is applied, so the
        // leading newline and the indentation are part of the returned text. Act 4 has three
        // quests and the other four acts have six each, 27 in all. Quest order comes from array
        // position, not from the icon name: in act 3 the third entry uses a3q4.png and the fourth
        // uses a3q3.png. Inside info, white paragraphs are steps, #CEBC86 marks the reward line,
        // and #6091A6 marks reward details and tips.
        return """
        var questData = [
            {
                "quests": [
                    {
                        "icon": "a1q1.png",
                        "name": "邪恶洞穴",
                        "info": "<p style='color: #FFF'> - 去找阿卡拉(Akara)女巫，在流亡者营地外的荒野中寻找邪恶洞穴。</p><p style='color: #FFF'> - 消灭洞穴里所有的怪物。</p><p style='color: #FFF'> - 回去找阿卡拉(Akara)领取奖励。</p><p style='color: #CEBC86'>奖励：1点技能值和免费洗点机会（只有一次）</p>"
                    },
                    {
                        "icon": "a1q2.png",
                        "name": "修女的埋骨地",
                        "info": "<p style='color: #FFF'> - 去找卡夏(Kashya)她要你去找叛徒血鸦(Blood Raven)，在埋骨之地里找到血鸦（注意不要走到石槐旷野）。</p><p style='color: #FFF'> - 消灭血鸦。</p><p style='color: #FFF'> - 回去找卡夏领取奖励。</p><p style='color: #CEBC86'>奖励：<p style='color: #6091A6'>一名罗格佣兵</p></p>"
                    },
                    {
                        "icon": "a1q3.png",
                        "name": "搜寻凯恩",
                        "info": "<p style='color: #FFF'> - 穿过地下通道(Underground Passage)前往黑暗森林，找到艾尼弗斯(Inifuss)大树，拿到卷轴。</p><p style='color: #FFF'> - 回城找阿卡拉。</p><p style='color: #FFF'> - 到石块旷野里的找到5根石柱。按照顺序点击这些石头（随便点，顺序错了也不会重来）。进入前往崔斯特姆的。</p><p style='color: #FFF'> - 找到并营救迪卡德·凯恩。</p><p style='color: #FFF'> - 回城与阿卡拉交谈，领取奖励。</p><p style='color: #CEBC86'>奖励：<p style='color: #6091A6'>找凯恩可以鉴定物品</p><p style='color: #6091A6'>金色戒指</p><p style='color: #6091A6'>第一幕NPC物品售价降低至90%。</p></p><p style='color: #6091A6'>提示：<p style='color: #6091A6'>戒指的级别：</p><p style='color: #6091A6'>7/28/49</p><p style='color: #6091A6'>减价对赌博无效，对黑吉德的运气和边缘可叠加。</p></p>"
                    },
                    {
                        "icon": "a1q4.png",
                        "name": "遗忘之塔",
                        "info": "<p style='color: #FFF'> - 从黑暗森林走到黑色沼泽（黑色荒地），找到高塔。</p><p style='color: #FFF'> - 到高塔最后一层。</p><p style='color: #FFF'> - 击杀女伯爵。</p><p style='color: #CEBC86'>奖励：无</p>"
                    },
                    {
                        "icon": "a1q5.png",
                        "name": "交易的工具",
                        "info": "<p style='color: #FFF'> - 从黑色荒地到修道院，在修道院营房里找到赫拉迪姆之锤。</p><p style='color: #FFF'> - 回城与恰西对话。</p><p style='color: #FFF'> - 恰西会给一件物品注入魔法力量。</p><p style='color: #CEBC86'>奖励：打造一件金色物品。</p><p style='color: #6091A6'>提示：最少等级8才可以完成这个任务。</p>"
                    },
                    {
                        "icon": "a1q6.png",
                        "name": "为了姐妹们",
                        "info": "<p style='color: #FFF'> - 在修道院进入地下墓穴，在最后一层找到安达莉尔的巢穴。</p><p style='color: #FFF'> - 消灭安达莉尔。</p><p style='color: #FFF'> - 后找瓦瑞夫，选择\"向东走\"，至鲁·高因。</p><p style='color: #CEBC86'>奖励：无</p>"
                    }
                ],
                "action": 1
            },
            {
                "quests": [
                    {
                        "icon": "a2q1.png",
                        "name": "罗达门特的巢穴",
                        "info": "<p style='color: #FFF'> - 进入城中的下水道，找到罗达门特巢穴。</p><p style='color: #FFF'> - 消灭罗达门特。</p><p style='color: #FFF'> - 回城找阿特玛获得奖励。</p><p style='color: #CEBC86'>奖励：<p style='color: #6091A6'>+1技能</p><p style='color: #6091A6'>与阿特玛对话,NPC物品的售价减低到90%</p></p>"
                    },
                    {
                        "icon": "a2q2.png",
                        "name": "赫拉迪姆之杖",
                        "info": "<p style='color: #FFF'> - 在干燥高地的亡者大殿中寻找赫拉迪克方块。在偏远绿洲地下的蛆虫巢穴中找到杖。搜索利爪蝮蛇神殿寻找杖符。</p><p style='color: #FFF'> - 使用赫拉迪姆方块合成杖和蛇符。</p><p style='color: #FFF'> - 带着法杖进入塔·拉夏之墓（与最后一个任务关联）。</p><p style='color: #CEBC86'>奖励：可以使用赫拉迪克方块</p>"
                    },
                    {
                        "icon": "a2q3.png",
                        "name": "被污染的太阳",
                        "info": "<p style='color: #FFF'> - 游戏中天空会突然变黑，回城询问卓格楠关于天空突然变黑的事。</p><p style='color: #FFF'> - 找到在群蛇峡谷中的利爪蝮蛇神殿，在二层点击毒蛇祭坛。</p><p style='color: #FFF'> - 与鲁·高因的居民们对话。</p><p style='color: #CEBC86'>奖励：无</p>"
                    },
                    {
                        "icon": "a2q4.png",
                        "name": "神秘避难所",
                        "info": "<p style='color: #FFF'> - 从城中左下角的王宫中寻找神秘避难所。</p><p style='color: #FFF'> - 与卓格楠交谈。</p><p style='color: #FFF'> - 在避难所4个方向中的一个方向位置找到霍拉松的日志。</p><p style='color: #FFF'> - 获得进入塔拉夏墓穴的标记符号。</p><p style='color: #CEBC86'>奖励：无</p>"
                    },
                    {
                        "icon": "a2q5.png",
                        "name": "召唤者",
                        "info": "<p style='color: #FFF'> - 消灭庇护所中的召唤者。</p><p style='color: #FFF'> - 回到城里打探更多消息。</p><p style='color: #CEBC86'>奖励：无</p>"
                    },
                    {
                        "icon": "a2q6.png",
                        "name": "七座古墓",
                        "info": "<p style='color: #FFF'> - 根据任务显示的符号，找到塔·拉夏之墓（门口有符号，和任务上的一致才是真墓）。</p><p style='color: #FFF'> - 消灭督瑞尔。</p><p style='color: #CEBC86'>奖励：无</p>"
                    }
                ],
                "action": 2
            },
            {
                "quests": [
                    {
                        "icon": "a3q1.png",
                        "name": "黄金鸟",
                        "info": "<p style='color: #FFF'> - 打怪会随机掉落一个玉石雕像，打到后与凯恩对话。</p><p style='color: #FFF'> - 向梅席夫展示雕像。</p><p style='color: #FFF'> - 询问凯恩关于黄金鸟的事情。</p><p style='color: #FFF'> - 将黄金鸟交给奥科。</p><p style='color: #FFF'> - 回去找奥科领取奖励。</p><p style='color: #CEBC86'>奖励：永久提升生命最大值20点。</p><p style='color: #6091A6'>提示：雕像一般在暗金怪身上</p>"
                    },
                    {
                        "icon": "a3q2.png",
                        "name": "旧教之刃",
                        "info": "<p style='color: #FFF'> - 在剥皮魔丛林中找到一个暗金小人怪，会掉落吉德宾。</p><p style='color: #FFF'> - 回城和奥玛斯对话。</p><p style='color: #FFF'> - 与艾席拉交谈。</p><p style='color: #FFF'> - 与奥玛斯交谈。</p><p style='color: #FFF'> - 在港口里打听一下关于吉德宾的事情。</p><p style='color: #CEBC86'>奖励：黄金戒指</p><p style='color: #6091A6'>提示：<p style='color: #6091A6'>戒指的LV:</p><p style='color: #6091A6'>21/35/65</p></p>"
                    },
                    {
                        "icon": "a3q4.png",
                        "name": "卡林姆的意志",
                        "info": "<p style='color: #FFF'> - 找到卡林姆的遗物，需要4样东西。在蜘蛛洞穴（繁体为蜘蛛洞窟）中寻找他的眼球，注意不是蜘蛛巢穴。</p><p style='color: #FFF'> - 在剥皮魔监牢中寻找卡林姆的大脑。</p><p style='color: #FFF'> - 在崔凡克寻找卡林姆的连枷。</p><p style='color: #FFF'> - 在库拉斯特集市的下水道里寻找卡林姆的心脏。</p><p style='color: #FFF'> - 使用赫拉迪姆方块合成连枷、眼球、心脏和大脑。</p><p style='color: #FFF'> - 使用合成的连枷在崔凡克击碎强迫之球。</p><p style='color: #FFF'> - 询问凯恩关于卡林姆遗物的事情。</p><p style='color: #CEBC86'>奖励：无</p>"
                    },
                    {
                        "icon": "a3q3.png",
                        "name": "兰姆·艾森之书",
                        "info": "<p style='color: #FFF'> - 在库拉斯特集市、库拉斯特上层区和库拉斯特堤道的六个神殿中寻找兰姆·艾森之书。</p><p style='color: #FFF'> - 与奥科交谈。</p><p style='color: #CEBC86'>奖励：+5属性点</p>"
                    },
                    {
                        "icon": "a3q5.png",
                        "name": "黑化神殿",
                        "info": "<p style='color: #FFF'> - 从集市上层来到在崔凡克，找到黑化神殿。</p><p style='color: #FFF'> - 消灭高庭理事会。</p><p style='color: #FFF'> - 向凯恩寻求帮助。</p><p style='color: #FFF'> - 问问奥玛斯有关黑化神殿的事。</p><p style='color: #CEBC86'>奖励：无</p>"
                    },
                    {
                        "icon": "a3q6.png",
                        "name": "守护者",
                        "info": "<p style='color: #FFF'> - 使用合成的连枷攻击强迫之球，打开通向墨菲斯托的囚牢的通道。</p><p style='color: #FFF'> - 在第三层墨菲斯托的囚牢中找到他。</p><p style='color: #FFF'> - 消灭墨菲斯托。</p><p style='color: #CEBC86'>奖励：无</p>"
                    }
                ],
                "action": 3
            },
            {
                "quests": [
                    {
                        "icon": "a4q1.png",
                        "name": "堕落天使",
                        "info": "<p style='color: #FFF'> - 在绝望平原上寻找衣卒尔。</p><p style='color: #FFF'> - 消灭囚禁衣卒尔灵魂的恶魔。</p><p style='color: #FFF'> - 与衣卒尔的灵魂对话。</p><p style='color: #FFF'> - 去见泰瑞尔领取奖励。</p><p style='color: #CEBC86'>奖励：+2技能</p>"
                    },
                    {
                        "icon": "a4q2.png",
                        "name": "地狱熔炉",
                        "info": "<p style='color: #FFF'> - 把墨菲斯托的灵魂石带到地狱熔炉。</p><p style='color: #FFF'> - 在地狱熔炉处摧毁墨菲斯托的灵魂石。</p><p style='color: #CEBC86'>奖励：<p style='color: #6091A6'>宝石、符文，地狱难度会掉落较高等级符文</p><p style='color: #6091A6'>普通难度:1-11</p><p style='color: #6091A6'>噩梦难度:12-22</p><p style='color: #6091A6'>地狱难度:15-25</p></p>"
                    },
                    {
                        "icon": "a4q3.png",
                        "name": "恐惧的终结",
                        "info": "<p style='color: #FFF'> - 继续往前走，来到迪亚波罗的避难所。</p><p style='color: #FFF'> - 消灭迪亚波罗。</p><p style='color: #CEBC86'>奖励：无</p>"
                    }
                ],
                "action": 4
            },
            {
                "quests": [
                    {
                        "icon": "a5q1.png",
                        "name": "哈洛加斯围城战",
                        "info": "<p style='color: #FFF'> - 在血腥丘陵消灭督军山克。</p><p style='color: #FFF'> - 找拉苏克领取奖励。</p><p style='color: #CEBC86'>奖励：打孔</p><p style='color: #6091A6'>提示：<p style='color: #6091A6'>白色物品打孔始终为基于物品等级下的最大孔数。<p><p style='color: #6091A6'>蓝色物品打孔数1~2之间随机。</p><p style='color: #6091A6'>稀有、暗金、套装打孔数固定为1。</p></p>"
                    },
                    {
                        "icon": "a5q2.png",
                        "name": "亚瑞特山救援行动",
                        "info": "<p style='color: #FFF'> - 在冰冻高地找到15个士兵（3波）。</p><p style='color: #FFF'> - 营救士兵。</p><p style='color: #FFF'> - 回去找夸尔凯克领取奖励。</p><p style='color: #CEBC86'>奖励：<p style='color: #6091A6'>可以雇佣野蛮人佣兵</p><p style='color: #6091A6'>7-9符文</p></p>"
                    },
                    {
                        "icon": "a5q3.png",
                        "name": "冰之囚牢",
                        "info": "<p style='color: #FFF'> - 在水晶通道下的冰冻之河寻找安雅。</p><p style='color: #FFF'> - 回城找马拉交谈。</p><p style='color: #FFF'> - 返回给安雅解冻。</p><p style='color: #FFF'> - 与马拉交谈领取奖励。</p><p style='color: #FFF'> - 与安雅交谈。</p><p style='color: #CEBC86'>奖励：<p style='color: #6091A6'>所有抗性+10。金色角色专用装备</p><p style='color: #6091A6'>可以在安亚处赌博</p></p>"
                    },
                    {
                        "icon": "a5q4.png",
                        "name": "哈洛加斯的背叛",
                        "info": "<p style='color: #FFF'> - 使用安雅的传送门前往尼拉塞克的神殿。</p><p style='color: #FFF'> - 消灭尼拉塞克。</p><p style='color: #FFF'> - 回城和安雅对话，然后穿过水晶通道、经过冰川小径、登上亚瑞特山。</p><p style='color: #CEBC86'>奖励：给一件物品打上你自己的名字</p>"
                    },
                    {
                        "icon": "a5q5.png",
                        "name": "通过仪式",
                        "info": "<p style='color: #FFF'> - 穿过先祖之路，找到亚瑞特之巅的几位先祖。</p><p style='color: #FFF'> - 激活天坛进入战斗。</p><p style='color: #FFF'> - 在不离开亚瑞特山的情况下打败三位先祖。</p><p style='color: #CEBC86'>奖励：大量的经验值</p><p style='color: #6091A6'>提示：角色等级限制：20/40/60。</p>"
                    },
                    {
                        "icon": "a5q6.png",
                        "name": "毁灭前夕",
                        "info": "<p style='color: #FFF'> - 进入世界之石，找到巴尔的王座大厅。</p><p style='color: #FFF'> - 消灭巴尔的仆从。</p><p style='color: #FFF'> - 消灭巴尔。</p><p style='color: #FFF'> - 与泰瑞尔交谈。</p><p style='color: #FFF'> - 回城。</p><p style='color: #CEBC86'>奖励：进入下一难度</p>"
                    }
                ],
                "action": 5
            }
        ];
        """
    }
}
