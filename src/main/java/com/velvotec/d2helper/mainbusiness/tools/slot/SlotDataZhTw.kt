/*
 * Supplies a fixed equipment table as text: a JavaScript statement that assigns a nested array to
 * `slotData`, returned by calling the object as a zero-argument function. The array has one object
 * per equipment `type`. Each type holds a `scenes` array with three tiers in a fixed order: 普通级,
 * 扩展级, 精华级. Each tier holds a `data` array of `{name, slot}` objects. The object keeps no state
 * and takes no input, so every call returns the same text and the call order does not matter.
 */
package com.velvotec.d2helper.mainbusiness.tools.slot

/**
 * 装备孔数数据（繁体）
 */
internal object SlotDataZhTw : () -> String {

    /**
     * Because the object implements `() -> String`, callers can pass it wherever a string supplier
     * is expected or call it as `SlotDataZhTw()`. The result is a `let` declaration ending in `;`,
     * not bare JSON, so a strict JSON parser would reject it unless the prefix and suffix are
     * removed first. Type and tier labels are written in simplified characters and item names in
     * traditional characters. A consumer that matches tier labels must use these exact strings.
     */
    override fun invoke(): String {
        // `trimIndent` drops the blank first line and the whitespace-only closing line, then
        // removes the shared 12-space margin, so the text starts at `let slotData = [` and ends at
        // `];`. Every `slot` value is a quoted digit string from "0" to "15", so comparisons as
        // text differ from numeric order: "10" sorts before "9". Names are not unique keys. 陰森盾牌
        // appears in two shield tiers, 短劍 appears in two sword tiers, 鉞斧 appears under both axes
        // and polearms, and 手杖 is both a type label and an item. The 头环 type has empty `data`
        // arrays for its 扩展级 and 精华级 tiers, so code reading this list must handle a tier with no
        // items.
        return """
            let slotData = [
                {
                    "type": "衣服",
                    "scenes": [
                        {
                            "name": "普通级",
                            "data": [
                                {
                                    "name": "棉布甲",
                                    "slot": "0"
                                },
                                {
                                    "name": "皮革甲",
                                    "slot": "0"
                                },
                                {
                                    "name": "硬皮甲",
                                    "slot": "0"
                                },
                                {
                                    "name": "輕型鎧甲",
                                    "slot": "1"
                                },
                                {
                                    "name": "鑲釘皮甲",
                                    "slot": "0"
                                },
                                {
                                    "name": "胸鎧",
                                    "slot": "1"
                                },
                                {
                                    "name": "環甲",
                                    "slot": "1"
                                },
                                {
                                    "name": "鱗甲",
                                    "slot": "0"
                                },
                                {
                                    "name": "鎖鏈甲",
                                    "slot": "0"
                                },
                                {
                                    "name": "板甲",
                                    "slot": "0"
                                },
                                {
                                    "name": "野戰鎧甲",
                                    "slot": "0"
                                },
                                {
                                    "name": "鎧甲",
                                    "slot": "0"
                                },
                                {
                                    "name": "哥德鎧甲",
                                    "slot": "2"
                                },
                                {
                                    "name": "全身鎧甲",
                                    "slot": "2"
                                },
                                {
                                    "name": "上古鎧甲",
                                    "slot": "2"
                                }
                            ]
                        },
                        {
                            "name": "扩展级",
                            "data": [
                                {
                                    "name": "鬼魂戰衣",
                                    "slot": "0"
                                },
                                {
                                    "name": "海蛇皮甲",
                                    "slot": "0"
                                },
                                {
                                    "name": "魔皮護甲",
                                    "slot": "0"
                                },
                                {
                                    "name": "法師鎧甲",
                                    "slot": "1"
                                },
                                {
                                    "name": "格網護甲",
                                    "slot": "1"
                                },
                                {
                                    "name": "護胸甲",
                                    "slot": "1"
                                },
                                {
                                    "name": "鏈扣戰甲",
                                    "slot": "1"
                                },
                                {
                                    "name": "鎖鱗戰甲",
                                    "slot": "1"
                                },
                                {
                                    "name": "鐵網戰甲",
                                    "slot": "1"
                                },
                                {
                                    "name": "赤褐戰甲",
                                    "slot": "1"
                                },
                                {
                                    "name": "鯊齒戰甲",
                                    "slot": "1"
                                },
                                {
                                    "name": "聖堂騎士戰甲",
                                    "slot": "1"
                                },
                                {
                                    "name": "雕紋戰甲",
                                    "slot": "2"
                                },
                                {
                                    "name": "混沌戰甲",
                                    "slot": "2"
                                },
                                {
                                    "name": "華麗戰甲",
                                    "slot": "2"
                                }
                            ]
                        },
                        {
                            "name": "精华级",
                            "data": [
                                {
                                    "name": "灰暮罩衣",
                                    "slot": "2"
                                },
                                {
                                    "name": "龍皮甲",
                                    "slot": "2"
                                },
                                {
                                    "name": "聖甲蟲殼皮甲",
                                    "slot": "2"
                                },
                                {
                                    "name": "統御者鎧甲",
                                    "slot": "2"
                                },
                                {
                                    "name": "鋼線毛皮甲",
                                    "slot": "2"
                                },
                                {
                                    "name": "鱗鎧胸甲",
                                    "slot": "2"
                                },
                                {
                                    "name": "鑽石鎖甲",
                                    "slot": "2"
                                },
                                {
                                    "name": "綴鱗戰甲",
                                    "slot": "2"
                                },
                                {
                                    "name": "骸骨網甲",
                                    "slot": "2"
                                },
                                {
                                    "name": "炎魔皮板甲",
                                    "slot": "2"
                                },
                                {
                                    "name": "海怪之殼",
                                    "slot": "2"
                                },
                                {
                                    "name": "地獄鍛甲",
                                    "slot": "2"
                                },
                                {
                                    "name": "漆護鎧甲",
                                    "slot": "2"
                                },
                                {
                                    "name": "暗影鎧甲",
                                    "slot": "2"
                                },
                                {
                                    "name": "神聖戰甲",
                                    "slot": "2"
                                }
                            ]
                        }
                    ]
                },
                {
                    "type": "盾牌",
                    "scenes": [
                        {
                            "name": "普通级",
                            "data": [
                                {
                                    "name": "小圓盾",
                                    "slot": "3"
                                },
                                {
                                    "name": "小型盾",
                                    "slot": "0"
                                },
                                {
                                    "name": "大型盾",
                                    "slot": "1"
                                },
                                {
                                    "name": "鳶盾",
                                    "slot": "1"
                                },
                                {
                                    "name": "尖刺盾",
                                    "slot": "0"
                                },
                                {
                                    "name": "塔盾",
                                    "slot": "1"
                                },
                                {
                                    "name": "骨盾",
                                    "slot": "0"
                                },
                                {
                                    "name": "陰森盾牌",
                                    "slot": "1"
                                }
                            ]
                        },
                        {
                            "name": "扩展级",
                            "data": [
                                {
                                    "name": "防禦盾",
                                    "slot": "3"
                                },
                                {
                                    "name": "圓型盾",
                                    "slot": "0"
                                },
                                {
                                    "name": "大圓盾",
                                    "slot": "1"
                                },
                                {
                                    "name": "龍盾",
                                    "slot": "1"
                                },
                                {
                                    "name": "倒刺盾",
                                    "slot": "0"
                                },
                                {
                                    "name": "大盾",
                                    "slot": "1"
                                },
                                {
                                    "name": "陰森盾牌",
                                    "slot": "0"
                                },
                                {
                                    "name": "上古盾",
                                    "slot": "1"
                                }
                            ]
                        },
                        {
                            "name": "精华级",
                            "data": [
                                {
                                    "name": "斗盾",
                                    "slot": "0"
                                },
                                {
                                    "name": "圓月盾",
                                    "slot": "0"
                                },
                                {
                                    "name": "亥伯龍盾",
                                    "slot": "1"
                                },
                                {
                                    "name": "君主盾",
                                    "slot": "4"
                                },
                                {
                                    "name": "刀刃刺盾",
                                    "slot": "1"
                                },
                                {
                                    "name": "之禦",
                                    "slot": "4"
                                },
                                {
                                    "name": "食人妖骨盾",
                                    "slot": "1"
                                },
                                {
                                    "name": "守護",
                                    "slot": "4"
                                }
                            ]
                        }
                    ]
                },
                {
                    "type": "头盔",
                    "scenes": [
                        {
                            "name": "普通级",
                            "data": [
                                {
                                    "name": "便帽",
                                    "slot": "0"
                                },
                                {
                                    "name": "顱帽",
                                    "slot": "0"
                                },
                                {
                                    "name": "頭盔",
                                    "slot": "0"
                                },
                                {
                                    "name": "全罩盔",
                                    "slot": "0"
                                },
                                {
                                    "name": "重盔",
                                    "slot": "5"
                                },
                                {
                                    "name": "面具",
                                    "slot": "5"
                                },
                                {
                                    "name": "王冠",
                                    "slot": "5"
                                },
                                {
                                    "name": "骸骨頭盔",
                                    "slot": "0"
                                }
                            ]
                        },
                        {
                            "name": "扩展级",
                            "data": [
                                {
                                    "name": "戰帽",
                                    "slot": "0"
                                },
                                {
                                    "name": "便盔",
                                    "slot": "0"
                                },
                                {
                                    "name": "兜盔",
                                    "slot": "0"
                                },
                                {
                                    "name": "輕盔",
                                    "slot": "0"
                                },
                                {
                                    "name": "翼盔",
                                    "slot": "5"
                                },
                                {
                                    "name": "死亡面具",
                                    "slot": "5"
                                },
                                {
                                    "name": "莊嚴王冠",
                                    "slot": "5"
                                },
                                {
                                    "name": "陰森頭盔",
                                    "slot": "0"
                                }
                            ]
                        },
                        {
                            "name": "精华级",
                            "data": [
                                {
                                    "name": "軍帽",
                                    "slot": "0"
                                },
                                {
                                    "name": "多頭蛇顱盔",
                                    "slot": "0"
                                },
                                {
                                    "name": "覆頰盔",
                                    "slot": "0"
                                },
                                {
                                    "name": "巨螺盔",
                                    "slot": "0"
                                },
                                {
                                    "name": "巨角頭盔",
                                    "slot": "5"
                                },
                                {
                                    "name": "惡魔頭骨",
                                    "slot": "5"
                                },
                                {
                                    "name": "日冕之冠",
                                    "slot": "5"
                                },
                                {
                                    "name": "骸骨面罩",
                                    "slot": "0"
                                }
                            ]
                        }
                    ]
                },
                {
                    "type": "头环",
                    "scenes": [
                        {
                            "name": "普通级",
                            "data": [
                                {
                                    "name": "飾環",
                                    "slot": "6"
                                },
                                {
                                    "name": "寶冠",
                                    "slot": "6"
                                },
                                {
                                    "name": "頭冠",
                                    "slot": "7"
                                },
                                {
                                    "name": "權冠",
                                    "slot": "6"
                                }
                            ]
                        },
                        {
                            "name": "扩展级",
                            "data": []
                        },
                        {
                            "name": "精华级",
                            "data": []
                        }
                    ]
                },
                {
                    "type": "野蛮人头盔",
                    "scenes": [
                        {
                            "name": "普通级",
                            "data": [
                                {
                                    "name": "顎骨帽",
                                    "slot": "8"
                                },
                                {
                                    "name": "尖牙頭盔",
                                    "slot": "8"
                                },
                                {
                                    "name": "尖角頭盔",
                                    "slot": "8"
                                },
                                {
                                    "name": "突擊頭盔",
                                    "slot": "8"
                                },
                                {
                                    "name": "復仇者護盔",
                                    "slot": "8"
                                }
                            ]
                        },
                        {
                            "name": "扩展级",
                            "data": [
                                {
                                    "name": "顎骨面甲",
                                    "slot": "8"
                                },
                                {
                                    "name": "獅牙頭盔",
                                    "slot": "8"
                                },
                                {
                                    "name": "狂怒面具",
                                    "slot": "8"
                                },
                                {
                                    "name": "凶蠻頭盔",
                                    "slot": "8"
                                },
                                {
                                    "name": "殺手護盔",
                                    "slot": "8"
                                }
                            ]
                        },
                        {
                            "name": "精华级",
                            "data": [
                                {
                                    "name": "屠殺頭盔",
                                    "slot": "8"
                                },
                                {
                                    "name": "暴怒面甲",
                                    "slot": "8"
                                },
                                {
                                    "name": "毀滅者頭盔",
                                    "slot": "8"
                                },
                                {
                                    "name": "征服者盔冠",
                                    "slot": "8"
                                },
                                {
                                    "name": "守護者盔冠",
                                    "slot": "8"
                                }
                            ]
                        }
                    ]
                },
                {
                    "type": "德鲁伊皮毛",
                    "scenes": [
                        {
                            "name": "普通级",
                            "data": [
                                {
                                    "name": "狼頭獸帽",
                                    "slot": "8"
                                },
                                {
                                    "name": "飛鷹頭盔",
                                    "slot": "8"
                                },
                                {
                                    "name": "巨角獸帽",
                                    "slot": "8"
                                },
                                {
                                    "name": "獵鷹面具",
                                    "slot": "8"
                                },
                                {
                                    "name": "靈狼面具",
                                    "slot": "8"
                                }
                            ]
                        },
                        {
                            "name": "扩展级",
                            "data": [
                                {
                                    "name": "猛狼頭盔",
                                    "slot": "8"
                                },
                                {
                                    "name": "獅鷲獸頭飾",
                                    "slot": "8"
                                },
                                {
                                    "name": "獵人面罩",
                                    "slot": "8"
                                },
                                {
                                    "name": "聖羽頭飾",
                                    "slot": "8"
                                },
                                {
                                    "name": "圖騰面具",
                                    "slot": "8"
                                }
                            ]
                        },
                        {
                            "name": "精华级",
                            "data": [
                                {
                                    "name": "血系靈獸帽",
                                    "slot": "8"
                                },
                                {
                                    "name": "日陽靈獸帽",
                                    "slot": "8"
                                },
                                {
                                    "name": "地土靈獸帽",
                                    "slot": "8"
                                },
                                {
                                    "name": "天翔靈獸帽",
                                    "slot": "8"
                                },
                                {
                                    "name": "幽夢靈獸帽",
                                    "slot": "8"
                                }
                            ]
                        }
                    ]
                },
                {
                    "type": "圣骑士盾牌",
                    "scenes": [
                        {
                            "name": "普通级",
                            "data": [
                                {
                                    "name": "小盾",
                                    "slot": "2"
                                },
                                {
                                    "name": "輕圓盾",
                                    "slot": "2"
                                },
                                {
                                    "name": "紋章盾",
                                    "slot": "2"
                                },
                                {
                                    "name": "艾文之盾",
                                    "slot": "2"
                                },
                                {
                                    "name": "冠冕之盾",
                                    "slot": "2"
                                }
                            ]
                        },
                        {
                            "name": "扩展级",
                            "data": [
                                {
                                    "name": "阿卡拉圓盾",
                                    "slot": "2"
                                },
                                {
                                    "name": "阿卡拉輕圓盾",
                                    "slot": "2"
                                },
                                {
                                    "name": "守護之盾",
                                    "slot": "2"
                                },
                                {
                                    "name": "金紋盾",
                                    "slot": "2"
                                },
                                {
                                    "name": "皇家盾",
                                    "slot": "2"
                                }
                            ]
                        },
                        {
                            "name": "精华级",
                            "data": [
                                {
                                    "name": "神聖小盾",
                                    "slot": "2"
                                },
                                {
                                    "name": "神聖輕圓盾",
                                    "slot": "2"
                                },
                                {
                                    "name": "庫拉斯特盾",
                                    "slot": "2"
                                },
                                {
                                    "name": "撒卡蘭姆盾",
                                    "slot": "2"
                                },
                                {
                                    "name": "渦旋盾",
                                    "slot": "2"
                                }
                            ]
                        }
                    ]
                },
                {
                    "type": "死灵法师颅骨",
                    "scenes": [
                        {
                            "name": "普通级",
                            "data": [
                                {
                                    "name": "防腐頭顱",
                                    "slot": "0"
                                },
                                {
                                    "name": "殭屍頭顱",
                                    "slot": "0"
                                },
                                {
                                    "name": "解繃者頭顱",
                                    "slot": "0"
                                },
                                {
                                    "name": "石像鬼頭顱",
                                    "slot": "0"
                                },
                                {
                                    "name": "惡魔頭顱",
                                    "slot": "0"
                                }
                            ]
                        },
                        {
                            "name": "扩展级",
                            "data": [
                                {
                                    "name": "木乃伊首級",
                                    "slot": "0"
                                },
                                {
                                    "name": "鬼娃首級",
                                    "slot": "0"
                                },
                                {
                                    "name": "司事首級",
                                    "slot": "0"
                                },
                                {
                                    "name": "領唱者首級",
                                    "slot": "0"
                                },
                                {
                                    "name": "祭司首級",
                                    "slot": "0"
                                }
                            ]
                        },
                        {
                            "name": "精华级",
                            "data": [
                                {
                                    "name": "僕從顱骨",
                                    "slot": "0"
                                },
                                {
                                    "name": "地獄爪牙顱骨",
                                    "slot": "0"
                                },
                                {
                                    "name": "督軍顱骨",
                                    "slot": "0"
                                },
                                {
                                    "name": "魅魔顱骨",
                                    "slot": "0"
                                },
                                {
                                    "name": "鮮血之王顱骨",
                                    "slot": "0"
                                }
                            ]
                        }
                    ]
                },
                {
                    "type": "剑",
                    "scenes": [
                        {
                            "name": "普通级",
                            "data": [
                                {
                                    "name": "短劍",
                                    "slot": "0"
                                },
                                {
                                    "name": "彎刀",
                                    "slot": "0"
                                },
                                {
                                    "name": "軍刀",
                                    "slot": "0"
                                },
                                {
                                    "name": "彎刃大刀",
                                    "slot": "0"
                                },
                                {
                                    "name": "水晶劍",
                                    "slot": "9"
                                },
                                {
                                    "name": "闊劍",
                                    "slot": "2"
                                },
                                {
                                    "name": "長劍",
                                    "slot": "2"
                                },
                                {
                                    "name": "征戰劍",
                                    "slot": "1"
                                },
                                {
                                    "name": "雙手劍",
                                    "slot": "1"
                                },
                                {
                                    "name": "闊刃大劍",
                                    "slot": "2"
                                },
                                {
                                    "name": "大劍",
                                    "slot": "2"
                                },
                                {
                                    "name": "重劍",
                                    "slot": "2"
                                },
                                {
                                    "name": "焰形劍",
                                    "slot": "10"
                                },
                                {
                                    "name": "巨劍",
                                    "slot": "9"
                                }
                            ]
                        },
                        {
                            "name": "扩展级",
                            "data": [
                                {
                                    "name": "羅馬短劍",
                                    "slot": "0"
                                },
                                {
                                    "name": "水手刀",
                                    "slot": "0"
                                },
                                {
                                    "name": "波斯彎刀",
                                    "slot": "0"
                                },
                                {
                                    "name": "印度彎刀",
                                    "slot": "0"
                                },
                                {
                                    "name": "次元刃",
                                    "slot": "9"
                                },
                                {
                                    "name": "戰鬥長劍",
                                    "slot": "2"
                                },
                                {
                                    "name": "符文劍",
                                    "slot": "2"
                                },
                                {
                                    "name": "上古劍",
                                    "slot": "1"
                                },
                                {
                                    "name": "雙手重劍",
                                    "slot": "1"
                                },
                                {
                                    "name": "達西安鐮刀",
                                    "slot": "2"
                                },
                                {
                                    "name": "長牙劍",
                                    "slot": "2"
                                },
                                {
                                    "name": "哥德劍",
                                    "slot": "2"
                                },
                                {
                                    "name": "日耳曼大劍",
                                    "slot": "10"
                                },
                                {
                                    "name": "處刑劍",
                                    "slot": "9"
                                }
                            ]
                        },
                        {
                            "name": "精华级",
                            "data": [
                                {
                                    "name": "短劍",
                                    "slot": "0"
                                },
                                {
                                    "name": "土耳其彎刀",
                                    "slot": "0"
                                },
                                {
                                    "name": "典雅彎刀",
                                    "slot": "0"
                                },
                                {
                                    "name": "多頭蛇刃",
                                    "slot": "0"
                                },
                                {
                                    "name": "幻化之刃",
                                    "slot": "9"
                                },
                                {
                                    "name": "征服之劍",
                                    "slot": "2"
                                },
                                {
                                    "name": "絕秘劍",
                                    "slot": "2"
                                },
                                {
                                    "name": "秘儀劍",
                                    "slot": "1"
                                },
                                {
                                    "name": "傳說劍",
                                    "slot": "1"
                                },
                                {
                                    "name": "高地劍",
                                    "slot": "2"
                                },
                                {
                                    "name": "炎魔之刃",
                                    "slot": "2"
                                },
                                {
                                    "name": "豪傑大劍",
                                    "slot": "2"
                                },
                                {
                                    "name": "巨神劍",
                                    "slot": "10"
                                },
                                {
                                    "name": "巨神刃",
                                    "slot": "9"
                                }
                            ]
                        }
                    ]
                },
                {
                    "type": "匕首",
                    "scenes": [
                        {
                            "name": "普通级",
                            "data": [
                                {
                                    "name": "匕首",
                                    "slot": "3"
                                },
                                {
                                    "name": "長匕首",
                                    "slot": "3"
                                },
                                {
                                    "name": "波刃匕首",
                                    "slot": "8"
                                },
                                {
                                    "name": "利刃匕首",
                                    "slot": "0"
                                }
                            ]
                        },
                        {
                            "name": "扩展级",
                            "data": [
                                {
                                    "name": "刺擊短劍",
                                    "slot": "3"
                                },
                                {
                                    "name": "圓柄匕首",
                                    "slot": "3"
                                },
                                {
                                    "name": "闊身短劍",
                                    "slot": "8"
                                },
                                {
                                    "name": "窄刃匕首",
                                    "slot": "0"
                                }
                            ]
                        },
                        {
                            "name": "精华级",
                            "data": [
                                {
                                    "name": "骸骨小刀",
                                    "slot": "3"
                                },
                                {
                                    "name": "秘銀尖刀",
                                    "slot": "3"
                                },
                                {
                                    "name": "尖齒小刀",
                                    "slot": "8"
                                },
                                {
                                    "name": "傳說尖刀",
                                    "slot": "0"
                                }
                            ]
                        }
                    ]
                },
                {
                    "type": "斧",
                    "scenes": [
                        {
                            "name": "普通级",
                            "data": [
                                {
                                    "name": "手斧",
                                    "slot": "0"
                                },
                                {
                                    "name": "斧",
                                    "slot": "11"
                                },
                                {
                                    "name": "雙刃斧",
                                    "slot": "12"
                                },
                                {
                                    "name": "軍用鎬",
                                    "slot": "13"
                                },
                                {
                                    "name": "征戰斧",
                                    "slot": "13"
                                },
                                {
                                    "name": "重斧",
                                    "slot": "11"
                                },
                                {
                                    "name": "闊斧",
                                    "slot": "12"
                                },
                                {
                                    "name": "戰斧",
                                    "slot": "12"
                                },
                                {
                                    "name": "巨斧",
                                    "slot": "13"
                                },
                                {
                                    "name": "巨人斧",
                                    "slot": "13"
                                }
                            ]
                        },
                        {
                            "name": "扩展级",
                            "data": [
                                {
                                    "name": "短斧",
                                    "slot": "0"
                                },
                                {
                                    "name": "斬斧",
                                    "slot": "11"
                                },
                                {
                                    "name": "雙面斧",
                                    "slot": "12"
                                },
                                {
                                    "name": "鴉嘴鎬",
                                    "slot": "13"
                                },
                                {
                                    "name": "那伽斧",
                                    "slot": "13"
                                },
                                {
                                    "name": "軍斧",
                                    "slot": "11"
                                },
                                {
                                    "name": "鉞斧",
                                    "slot": "12"
                                },
                                {
                                    "name": "戰斧",
                                    "slot": "12"
                                },
                                {
                                    "name": "哥德斧",
                                    "slot": "13"
                                },
                                {
                                    "name": "上古斧",
                                    "slot": "13"
                                }
                            ]
                        },
                        {
                            "name": "精华级",
                            "data": [
                                {
                                    "name": "輕斧",
                                    "slot": "0"
                                },
                                {
                                    "name": "彎月斧",
                                    "slot": "11"
                                },
                                {
                                    "name": "雙頭斧",
                                    "slot": "12"
                                },
                                {
                                    "name": "征戰鎬",
                                    "slot": "13"
                                },
                                {
                                    "name": "狂戰斧",
                                    "slot": "13"
                                },
                                {
                                    "name": "蠻野斧",
                                    "slot": "11"
                                },
                                {
                                    "name": "銀刃斧",
                                    "slot": "12"
                                },
                                {
                                    "name": "斬首斧",
                                    "slot": "12"
                                },
                                {
                                    "name": "豪傑斧",
                                    "slot": "13"
                                },
                                {
                                    "name": "榮光斧",
                                    "slot": "13"
                                }
                            ]
                        }
                    ]
                },
                {
                    "type": "钉头锤",
                    "scenes": [
                        {
                            "name": "普通级",
                            "data": [
                                {
                                    "name": "短棒",
                                    "slot": "0"
                                },
                                {
                                    "name": "狼牙棒",
                                    "slot": "0"
                                },
                                {
                                    "name": "釘錘",
                                    "slot": "0"
                                },
                                {
                                    "name": "釘頭錘",
                                    "slot": "1"
                                },
                                {
                                    "name": "連枷",
                                    "slot": "10"
                                },
                                {
                                    "name": "戰錘",
                                    "slot": "2"
                                },
                                {
                                    "name": "重錘",
                                    "slot": "9"
                                },
                                {
                                    "name": "巨型重錘",
                                    "slot": "9"
                                }
                            ]
                        },
                        {
                            "name": "扩展级",
                            "data": [
                                {
                                    "name": "鬥棍",
                                    "slot": "0"
                                },
                                {
                                    "name": "倒刺棍棒",
                                    "slot": "1"
                                },
                                {
                                    "name": "凸緣釘錘",
                                    "slot": "0"
                                },
                                {
                                    "name": "鋸齒釘頭錘",
                                    "slot": "1"
                                },
                                {
                                    "name": "刑罪連枷",
                                    "slot": "10"
                                },
                                {
                                    "name": "戰鬥鐵錘",
                                    "slot": "2"
                                },
                                {
                                    "name": "征戰重錘",
                                    "slot": "9"
                                },
                                {
                                    "name": "長柄戰錘",
                                    "slot": "9"
                                }
                            ]
                        },
                        {
                            "name": "精华级",
                            "data": [
                                {
                                    "name": "打擊棍",
                                    "slot": "0"
                                },
                                {
                                    "name": "暴君棍棒",
                                    "slot": "1"
                                },
                                {
                                    "name": "強化釘錘",
                                    "slot": "0"
                                },
                                {
                                    "name": "妖鬼釘頭錘",
                                    "slot": "1"
                                },
                                {
                                    "name": "罪罰連枷",
                                    "slot": "10"
                                },
                                {
                                    "name": "傳說戰錘",
                                    "slot": "2"
                                },
                                {
                                    "name": "巨魔重錘",
                                    "slot": "9"
                                },
                                {
                                    "name": "雷霆重錘",
                                    "slot": "9"
                                }
                            ]
                        }
                    ]
                },
                {
                    "type": "权杖",
                    "scenes": [
                        {
                            "name": "普通级",
                            "data": [
                                {
                                    "name": "權杖",
                                    "slot": "0"
                                },
                                {
                                    "name": "莊嚴權杖",
                                    "slot": "1"
                                },
                                {
                                    "name": "征戰權杖",
                                    "slot": "14"
                                }
                            ]
                        },
                        {
                            "name": "扩展级",
                            "data": [
                                {
                                    "name": "符文權杖",
                                    "slot": "0"
                                },
                                {
                                    "name": "聖水禮杖",
                                    "slot": "1"
                                },
                                {
                                    "name": "聖恩權杖",
                                    "slot": "14"
                                }
                            ]
                        },
                        {
                            "name": "精华级",
                            "data": [
                                {
                                    "name": "強威權杖",
                                    "slot": "0"
                                },
                                {
                                    "name": "熾天使節杖",
                                    "slot": "1"
                                },
                                {
                                    "name": "神使權杖",
                                    "slot": "14"
                                }
                            ]
                        }
                    ]
                },
                {
                    "type": "法杖",
                    "scenes": [
                        {
                            "name": "普通级",
                            "data": [
                                {
                                    "name": "短杖",
                                    "slot": "0"
                                },
                                {
                                    "name": "長杖",
                                    "slot": "1"
                                },
                                {
                                    "name": "木節法杖",
                                    "slot": "11"
                                },
                                {
                                    "name": "戰鬥法杖",
                                    "slot": "11"
                                },
                                {
                                    "name": "征戰法杖",
                                    "slot": "15"
                                }
                            ]
                        },
                        {
                            "name": "扩展级",
                            "data": [
                                {
                                    "name": "棍杖",
                                    "slot": "0"
                                },
                                {
                                    "name": "長棍",
                                    "slot": "1"
                                },
                                {
                                    "name": "杉木法杖",
                                    "slot": "11"
                                },
                                {
                                    "name": "哥德法杖",
                                    "slot": "11"
                                },
                                {
                                    "name": "符文法杖",
                                    "slot": "15"
                                }
                            ]
                        },
                        {
                            "name": "精华级",
                            "data": [
                                {
                                    "name": "手杖",
                                    "slot": "0"
                                },
                                {
                                    "name": "鐘乳石杖",
                                    "slot": "1"
                                },
                                {
                                    "name": "長者法杖",
                                    "slot": "11"
                                },
                                {
                                    "name": "節瘤木杖",
                                    "slot": "11"
                                },
                                {
                                    "name": "統御者法杖",
                                    "slot": "15"
                                }
                            ]
                        }
                    ]
                },
                {
                    "type": "手杖",
                    "scenes": [
                        {
                            "name": "普通级",
                            "data": [
                                {
                                    "name": "魔杖",
                                    "slot": "3"
                                },
                                {
                                    "name": "紫杉魔杖",
                                    "slot": "3"
                                },
                                {
                                    "name": "骸骨魔杖",
                                    "slot": "0"
                                },
                                {
                                    "name": "陰森魔杖",
                                    "slot": "0"
                                }
                            ]
                        },
                        {
                            "name": "扩展级",
                            "data": [
                                {
                                    "name": "焦木魔杖",
                                    "slot": "3"
                                },
                                {
                                    "name": "石木魔杖",
                                    "slot": "0"
                                },
                                {
                                    "name": "古墓魔杖",
                                    "slot": "0"
                                },
                                {
                                    "name": "墓地魔杖",
                                    "slot": "0"
                                }
                            ]
                        },
                        {
                            "name": "精华级",
                            "data": [
                                {
                                    "name": "拋光魔杖",
                                    "slot": "0"
                                },
                                {
                                    "name": "鬼魂魔杖",
                                    "slot": "0"
                                },
                                {
                                    "name": "巫妖魔杖",
                                    "slot": "0"
                                },
                                {
                                    "name": "埋骨魔杖",
                                    "slot": "0"
                                }
                            ]
                        }
                    ]
                },
                {
                    "type": "长矛",
                    "scenes": [
                        {
                            "name": "普通级",
                            "data": [
                                {
                                    "name": "長矛",
                                    "slot": "1"
                                },
                                {
                                    "name": "三叉戟",
                                    "slot": "2"
                                },
                                {
                                    "name": "三叉槍",
                                    "slot": "10"
                                },
                                {
                                    "name": "勾刃槍",
                                    "slot": "9"
                                },
                                {
                                    "name": "步戰矛",
                                    "slot": "9"
                                }
                            ]
                        },
                        {
                            "name": "扩展级",
                            "data": [
                                {
                                    "name": "征戰長矛",
                                    "slot": "1"
                                },
                                {
                                    "name": "矛叉",
                                    "slot": "2"
                                },
                                {
                                    "name": "征戰軍叉",
                                    "slot": "10"
                                },
                                {
                                    "name": "三尖槍",
                                    "slot": "9"
                                },
                                {
                                    "name": "長槍",
                                    "slot": "9"
                                }
                            ]
                        },
                        {
                            "name": "精华级",
                            "data": [
                                {
                                    "name": "亥伯龍矛",
                                    "slot": "1"
                                },
                                {
                                    "name": "冥河戰矛",
                                    "slot": "2"
                                },
                                {
                                    "name": "捕人叉",
                                    "slot": "10"
                                },
                                {
                                    "name": "鬼魂長矛",
                                    "slot": "9"
                                },
                                {
                                    "name": "征戰長槍",
                                    "slot": "9"
                                }
                            ]
                        }
                    ]
                },
                {
                    "type": "长柄武器",
                    "scenes": [
                        {
                            "name": "普通级",
                            "data": [
                                {
                                    "name": "月牙砍刀",
                                    "slot": "1"
                                },
                                {
                                    "name": "槍斧",
                                    "slot": "2"
                                },
                                {
                                    "name": "鐮刀",
                                    "slot": "10"
                                },
                                {
                                    "name": "長柄斧",
                                    "slot": "10"
                                },
                                {
                                    "name": "長戟",
                                    "slot": "9"
                                },
                                {
                                    "name": "征戰鐮刀",
                                    "slot": "9"
                                }
                            ]
                        },
                        {
                            "name": "扩展级",
                            "data": [
                                {
                                    "name": "鉞斧",
                                    "slot": "1"
                                },
                                {
                                    "name": "長柄鍥",
                                    "slot": "2"
                                },
                                {
                                    "name": "戰鬥鐮刀",
                                    "slot": "10"
                                },
                                {
                                    "name": "闊頭槍",
                                    "slot": "10"
                                },
                                {
                                    "name": "渡鴉喙",
                                    "slot": "9"
                                },
                                {
                                    "name": "陰森鐮刀",
                                    "slot": "9"
                                }
                            ]
                        },
                        {
                            "name": "精华级",
                            "data": [
                                {
                                    "name": "巨魔斧",
                                    "slot": "1"
                                },
                                {
                                    "name": "巨神長柄斧",
                                    "slot": "2"
                                },
                                {
                                    "name": "斬鐮",
                                    "slot": "10"
                                },
                                {
                                    "name": "絕秘斧",
                                    "slot": "10"
                                },
                                {
                                    "name": "巨型長柄斧",
                                    "slot": "9"
                                },
                                {
                                    "name": "巨型斬鐮",
                                    "slot": "9"
                                }
                            ]
                        }
                    ]
                },
                {
                    "type": "弓",
                    "scenes": [
                        {
                            "name": "普通级",
                            "data": [
                                {
                                    "name": "短弓",
                                    "slot": "1"
                                },
                                {
                                    "name": "獵弓",
                                    "slot": "2"
                                },
                                {
                                    "name": "長弓",
                                    "slot": "10"
                                },
                                {
                                    "name": "複合弓",
                                    "slot": "2"
                                },
                                {
                                    "name": "戰鬥短弓",
                                    "slot": "10"
                                },
                                {
                                    "name": "戰鬥長弓",
                                    "slot": "9"
                                },
                                {
                                    "name": "征戰短弓",
                                    "slot": "10"
                                },
                                {
                                    "name": "征戰長弓",
                                    "slot": "9"
                                }
                            ]
                        },
                        {
                            "name": "扩展级",
                            "data": [
                                {
                                    "name": "銳弓",
                                    "slot": "1"
                                },
                                {
                                    "name": "剃刀弓",
                                    "slot": "2"
                                },
                                {
                                    "name": "杉木弓",
                                    "slot": "10"
                                },
                                {
                                    "name": "雙曲弓",
                                    "slot": "2"
                                },
                                {
                                    "name": "攻城短弓",
                                    "slot": "10"
                                },
                                {
                                    "name": "攻城長弓",
                                    "slot": "9"
                                },
                                {
                                    "name": "符文弓",
                                    "slot": "10"
                                },
                                {
                                    "name": "哥德弓",
                                    "slot": "9"
                                }
                            ]
                        },
                        {
                            "name": "精华级",
                            "data": [
                                {
                                    "name": "蜘蛛弓",
                                    "slot": "1"
                                },
                                {
                                    "name": "刀鋒弓",
                                    "slot": "2"
                                },
                                {
                                    "name": "暗影弓",
                                    "slot": "10"
                                },
                                {
                                    "name": "巨弓",
                                    "slot": "2"
                                },
                                {
                                    "name": "鑽石弓",
                                    "slot": "10"
                                },
                                {
                                    "name": "聖教軍長弓",
                                    "slot": "9"
                                },
                                {
                                    "name": "庇護弓",
                                    "slot": "10"
                                },
                                {
                                    "name": "多頭蛇弓",
                                    "slot": "9"
                                }
                            ]
                        }
                    ]
                },
                {
                    "type": "十字弓",
                    "scenes": [
                        {
                            "name": "普通级",
                            "data": [
                                {
                                    "name": "輕弩",
                                    "slot": "1"
                                },
                                {
                                    "name": "弩",
                                    "slot": "2"
                                },
                                {
                                    "name": "重弩",
                                    "slot": "9"
                                },
                                {
                                    "name": "連弩",
                                    "slot": "10"
                                }
                            ]
                        },
                        {
                            "name": "扩展级",
                            "data": [
                                {
                                    "name": "鋼弩",
                                    "slot": "1"
                                },
                                {
                                    "name": "攻城弩",
                                    "slot": "2"
                                },
                                {
                                    "name": "砲弩",
                                    "slot": "9"
                                },
                                {
                                    "name": "諸葛弩",
                                    "slot": "10"
                                }
                            ]
                        },
                        {
                            "name": "精华级",
                            "data": [
                                {
                                    "name": "彈丸弩",
                                    "slot": "1"
                                },
                                {
                                    "name": "蛇魔弩",
                                    "slot": "2"
                                },
                                {
                                    "name": "巨神弩",
                                    "slot": "9"
                                },
                                {
                                    "name": "惡魔弩",
                                    "slot": "10"
                                }
                            ]
                        }
                    ]
                },
                {
                    "type": "亚马逊武器",
                    "scenes": [
                        {
                            "name": "普通级",
                            "data": [
                                {
                                    "name": "獵鹿弓",
                                    "slot": "10"
                                },
                                {
                                    "name": "反射弓",
                                    "slot": "10"
                                },
                                {
                                    "name": "女戰長矛",
                                    "slot": "9"
                                },
                                {
                                    "name": "女戰長槍",
                                    "slot": "9"
                                }
                            ]
                        },
                        {
                            "name": "扩展级",
                            "data": [
                                {
                                    "name": "梣木弓",
                                    "slot": "10"
                                },
                                {
                                    "name": "儀禮弓",
                                    "slot": "10"
                                },
                                {
                                    "name": "儀禮長矛",
                                    "slot": "9"
                                },
                                {
                                    "name": "儀禮長槍",
                                    "slot": "9"
                                }
                            ]
                        },
                        {
                            "name": "精华级",
                            "data": [
                                {
                                    "name": "女傑之弓",
                                    "slot": "10"
                                },
                                {
                                    "name": "主母之弓",
                                    "slot": "10"
                                },
                                {
                                    "name": "女傑長矛",
                                    "slot": "9"
                                },
                                {
                                    "name": "女傑長槍",
                                    "slot": "9"
                                }
                            ]
                        }
                    ]
                },
                {
                    "type": "刺客爪",
                    "scenes": [
                        {
                            "name": "普通级",
                            "data": [
                                {
                                    "name": "拳刃",
                                    "slot": "0"
                                },
                                {
                                    "name": "腕刃",
                                    "slot": "0"
                                },
                                {
                                    "name": "斧手",
                                    "slot": "0"
                                },
                                {
                                    "name": "刃拳",
                                    "slot": "0"
                                },
                                {
                                    "name": "爪",
                                    "slot": "8"
                                },
                                {
                                    "name": "刃爪",
                                    "slot": "8"
                                },
                                {
                                    "name": "剪刃",
                                    "slot": "8"
                                }
                            ]
                        },
                        {
                            "name": "扩展级",
                            "data": [
                                {
                                    "name": "格鬥刃",
                                    "slot": "8"
                                },
                                {
                                    "name": "腕刺",
                                    "slot": "0"
                                },
                                {
                                    "name": "格鬥爪",
                                    "slot": "0"
                                },
                                {
                                    "name": "手鐮",
                                    "slot": "0"
                                },
                                {
                                    "name": "巨爪",
                                    "slot": "8"
                                },
                                {
                                    "name": "巨鷹爪",
                                    "slot": "8"
                                },
                                {
                                    "name": "格鬥剪刃",
                                    "slot": "8"
                                }
                            ]
                        },
                        {
                            "name": "精华级",
                            "data": [
                                {
                                    "name": "穿擊拳刃",
                                    "slot": "8"
                                },
                                {
                                    "name": "腕劍",
                                    "slot": "8"
                                },
                                {
                                    "name": "征戰拳套",
                                    "slot": "0"
                                },
                                {
                                    "name": "戰鬥刃拳",
                                    "slot": "0"
                                },
                                {
                                    "name": "蠻獸爪",
                                    "slot": "8"
                                },
                                {
                                    "name": "符紋爪",
                                    "slot": "8"
                                },
                                {
                                    "name": "穿擊剪刃",
                                    "slot": "8"
                                }
                            ]
                        }
                    ]
                },
                {
                    "type": "法师法球",
                    "scenes": [
                        {
                            "name": "普通级",
                            "data": [
                                {
                                    "name": "鷹之法珠",
                                    "slot": "0"
                                },
                                {
                                    "name": "神聖天球",
                                    "slot": "0"
                                },
                                {
                                    "name": "攏煙之球",
                                    "slot": "0"
                                },
                                {
                                    "name": "握扣法珠",
                                    "slot": "0"
                                },
                                {
                                    "name": "傑瑞德之石",
                                    "slot": "8"
                                }
                            ]
                        },
                        {
                            "name": "扩展级",
                            "data": [
                                {
                                    "name": "靈光法珠",
                                    "slot": "0"
                                },
                                {
                                    "name": "水晶天球",
                                    "slot": "0"
                                },
                                {
                                    "name": "雲霧之球",
                                    "slot": "0"
                                },
                                {
                                    "name": "閃耀之球",
                                    "slot": "0"
                                },
                                {
                                    "name": "渦流水晶",
                                    "slot": "8"
                                }
                            ]
                        },
                        {
                            "name": "精华级",
                            "data": [
                                {
                                    "name": "天堂之石",
                                    "slot": "0"
                                },
                                {
                                    "name": "異能法珠",
                                    "slot": "0"
                                },
                                {
                                    "name": "惡魔心石",
                                    "slot": "0"
                                },
                                {
                                    "name": "漩渦法珠",
                                    "slot": "0"
                                },
                                {
                                    "name": "次元法珠",
                                    "slot": "8"
                                }
                            ]
                        }
                    ]
                }
            ];
        """.trimIndent()
    }

}
