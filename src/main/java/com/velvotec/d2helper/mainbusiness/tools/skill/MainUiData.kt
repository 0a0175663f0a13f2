/*
 * Supplies a JavaScript literal, UIData, keyed by hero slug and then by skill id. Each entry gives
 * the skill's position as percentage top/left strings and its prerequisites as `fronts`, a set of
 * skill ids mapped to true. MainScript exposes it to the Vue instance as data.dataUI and reads
 * `fronts` in onAddClick. There, points can be added only when every listed prerequisite has
 * manual points above zero. Positions follow the grid noted in the sor block, six rows from 12.8%
 * to 85.5% and three columns at 14.4%, 43% and 71%, though some blocks use slightly different
 * values such as 84% or 14.5%.
 */
package com.velvotec.d2helper.mainbusiness.tools.skill

/**
 * Implements () -> String. MainScript builds its top-level `data` with `dataUI: UIData` at
 * evaluation time, so this script has to be evaluated first or that line throws a ReferenceError.
 */
internal object MainUiData: () -> String {
    /**
     * In pal, 115 lists 104 and 109, so adding to 115 needs blvl(104) > 0 and blvl(109) > 0, and
     * 109 in turn needs 99. Item points never satisfy a prerequisite because blvl reads manual
     * points only. An empty `fronts` means the skill has no prerequisite. The for...in loop yields
     * string keys, while addBlv stores under a numeric skillId, and both reach the same entry
     * because JS object keys become strings. Ids in different groups share coordinates, for
     * example 36 and 39 at 12.8%/43%, so a position alone does not identify a skill.
     */
    override fun invoke(): String =
        """
let UIData = {
    "war": {
        "329": {
          "top": "84%",
          "left": "71%",
          "fronts": {
            "326": true,
            "327": true
          }
        },
        "328": {
          "top": "84%",
          "left": "14.5%",
          "fronts": {
            "322": true
          }
        },
        "327": {
          "top": "70%",
          "left": "43.4%",
          "fronts": {
            "325": true
          }
        },
        "326": {
          "top": "55.5%",
          "left": "71%",
          "fronts": {
            "324": true
          }
        },
        "325": {
          "top": "55.5%",
          "left": "43.4%",
          "fronts": {
            "323": true
          }
        },
        "324": {
          "top": "41%",
          "left": "71%",
          "fronts": {
            "321": true
          }
        },
        "323": {
          "top": "26.6%",
          "left": "43.4%",
          "fronts": {
            "321": true
          }
        },
        "322": {
          "top": "26.6%",
          "left": "14.5%",
          "fronts": {
            "320": true
          }
        },
        "321": {
          "top": "12%",
          "left": "71%",
          "fronts": {
          }
        },
        "320": {
          "top": "12%",
          "left": "14.5%",
          "fronts": {
            "321": true
          }
        },
        "319": {
          "top": "85.5%",
          "left": "43%",
          "fronts": {
            "315": true,
            "317": true
          }
        },
        "318": {
          "top": "70.5%",
          "left": "71%",
          "fronts": {
            "314": true
          }
        },
        "317": {
          "top": "70.5%",
          "left": "43%",
          "fronts": {
            "312": true
          }
        },
        "316": {
          "top": "56%",
          "left": "43%",
          "fronts": {
            "312": true
          }
        },
        "315": {
          "top": "56%",
          "left": "13.5%",
          "fronts": {
            "313": true
          }
        },
        "314": {
          "top": "41%",
          "left": "71%",
          "fronts": {
            "311": true
          }
        },
        "313": {
          "top": "41%",
          "left": "13.5%",
          "fronts": {
            "310": true
          }
        },
        "312": {
          "top": "27%",
          "left": "43%",
          "fronts": {
            "310": true
          }
        },
        "311": {
          "top": "12%",
          "left": "71%",
          "fronts": {
          }
        },
        "310": {
          "top": "12%",
          "left": "13.5%",
          "fronts": {
          }
        },
        "309": {
          "top": "85.2%",
          "left": "71%",
          "fronts": {
            "307": true
          }
        },
        "308": {
          "top": "85.2%",
          "left": "13.8%",
          "fronts": {
            "305": true,
            "306": true
          }
        },
        "307": {
          "top": "70.8%",
          "left": "71%",
          "fronts": {
            "304": true
          }
        },
        "306": {
          "top": "70.8%",
          "left": "42.8%",
          "fronts": {
            "303": true
          }
        },
        "305": {
          "top": "56%",
          "left": "13.8%",
          "fronts": {
            "301": true
          }
        },
        "304": {
          "top": "41.5%",
          "left": "71%",
          "fronts": {
            "300": true
          }
        },
        "303": {
          "top": "41.5%",
          "left": "42.8%",
          "fronts": {
            "302": true
          }
        },
        "302": {
          "top": "26.5%",
          "left": "42.8%",
          "fronts": {
          }
        },
        "301": {
          "top": "26.5%",
          "left": "13.8%",
          "fronts": {
          }
        },
        "300": {
          "top": "12%",
          "left": "71%",
          "fronts": {
          }
        }
    },
    "pal": {
        "99": {
            "top": "12.8%",
            "left": "14.4%",
            "fronts": {}
        },
        "100": {
            "top": "12.8%",
            "left": "71%",
            "fronts": {}
        },
        "104": {
            "top": "27.5%",
            "left": "43%",
            "fronts": {}
        },
        "105": {
            "top": "27.5%",
            "left": "71%",
            "fronts": {}
        },
        "109": {
            "top": "41.5%",
            "left": "14.4%",
            "fronts": {
                "99": true
            }
        },
        "110": {
            "top": "41.5%",
            "left": "71%",
            "fronts": {}
        },
        "115": {
            "top": "56.5%",
            "left": "43%",
            "fronts": {
                "109": true,
                "104": true
            }
        },
        "120": {
            "top": "71%",
            "left": "14.4%",
            "fronts": {
                "109": true
            }
        },
        "124": {
            "top": "85.5%",
            "left": "43%",
            "fronts": {
                "115": true
            }
        },
        "125": {
            "top": "85.5%",
            "left": "71%",
            "fronts": {}
        },
        "98": {
            "top": "12.8%",
            "left": "14.4%",
            "fronts": {}
        },
        "102": {
            "top": "27.5%",
            "left": "43%",
            "fronts": {
                "98": true
            }
        },
        "103": {
            "top": "27.5%",
            "left": "71%",
            "fronts": {}
        },
        "108": {
            "top": "41.5%",
            "left": "14.4%",
            "fronts": {
                "98": true
            }
        },
        "113": {
            "top": "56.5%",
            "left": "14.4%",
            "fronts": {
                "108": true
            }
        },
        "114": {
            "top": "56.5%",
            "left": "43%",
            "fronts": {
                "102": true
            }
        },
        "118": {
            "top": "71%",
            "left": "43%",
            "fronts": {
                "114": true
            }
        },
        "119": {
            "top": "71%",
            "left": "71%",
            "fronts": {
                "114": true,
                "103": true
            }
        },
        "122": {
            "top": "85.5%",
            "left": "14.4%",
            "fronts": {
                "113": true
            }
        },
        "123": {
            "top": "85.5%",
            "left": "71%",
            "fronts": {
                "119": true
            }
        },
        "96": {
            "top": "12.8%",
            "left": "14.4%",
            "fronts": {}
        },
        "97": {
            "top": "12.8%",
            "left": "71%",
            "fronts": {}
        },
        "101": {
            "top": "27.5%",
            "left": "43%",
            "fronts": {}
        },
        "106": {
            "top": "41.5%",
            "left": "14.4%",
            "fronts": {
                "96": true
            }
        },
        "107": {
            "top": "41.5%",
            "left": "71%",
            "fronts": {
                "97": true
            }
        },
        "111": {
            "top": "56.5%",
            "left": "14.4%",
            "fronts": {
                "106": true
            }
        },
        "112": {
            "top": "56.5%",
            "left": "43%",
            "fronts": {
                "101": true
            }
        },
        "116": {
            "top": "71%",
            "left": "14.4%",
            "fronts": {
                "111": true
            }
        },
        "117": {
            "top": "71%",
            "left": "71%",
            "fronts": {
                "112": true,
                "107": true
            }
        },
        "121": {
            "top": "85.5%",
            "left": "43%",
            "fronts": {
                "112": true,
                "116": true
            }
        }
    },
    "nec": {
        "69": {
            "top": "12.8%",
            "left": "14.4%",
            "fronts": {
            }
        },
        "70": {
            "top": "12.8%",
            "left": "71%",
            "fronts": {
            }
        },
        "75": {
            "top": "27.5%",
            "left": "43%",
            "fronts": {
            }
        },
        "79": {
            "top": "41.5%",
            "left": "14.4%",
            "fronts": {
                "75": true
            }
        },
        "80": {
            "top": "41.5%",
            "left": "71%",
            "fronts": {
                "70": true
            }
        },
        "85": {
            "top": "56.5%",
            "left": "43%",
            "fronts": {
                "75": true
            }
        },
        "89": {
            "top": "71%",
            "left": "14.4%",
            "fronts": {
                "79": true
            }
        },
        "90": {
            "top": "71%",
            "left": "43%",
            "fronts": {
                "85": true
            }
        },
        "94": {
            "top": "85.5%",
            "left": "43%",
            "fronts": {
                "90": true
            }
        },
        "95": {
            "top": "85.5%",
            "left": "71%",
            "fronts": {
                "90": true,
                "80": true
            }
        },
        "67": {
            "top": "12.8%",
            "left": "43%",
            "fronts": {
            }
        },
        "68": {
            "top": "12.8%",
            "left": "71%",
            "fronts": {
            }
        },
        "73": {
            "top": "27.5%",
            "left": "14.4%",
            "fronts": {
            }
        },
        "74": {
            "top": "27.5%",
            "left": "43%",
            "fronts": {
                "67": true
            }
        },
        "78": {
            "top": "41.5%",
            "left": "71%",
            "fronts": {
                "68": true
            }
        },
        "83": {
            "top": "56.5%",
            "left": "14.4%",
            "fronts": {
                "73": true, "74": true
            }
        },
        "84": {
            "top": "56.5%",
            "left": "43%",
            "fronts": {
                "74": true
            }
        },
        "88": {
            "top": "71%",
            "left": "71%",
            "fronts": {
                "78": true, "84": true
            }
        },
        "92": {
            "top": "85.5%",
            "left": "14.4%",
            "fronts": {
                "83": true
            }
        },
        "93": {
            "top": "85.5%",
            "left": "43%",
            "fronts": {
                "84": true
            }
        },
        "66": {
            "top": "12.8%",
            "left": "43%",
            "fronts": {
            }
        },
        "71": {
            "top": "27.5%",
            "left": "14.4%",
            "fronts": {
            }
        },
        "72": {
            "top": "27.5%",
            "left": "71%",
            "fronts": {
                "66": true
            }
        },
        "76": {
            "top": "41.5%",
            "left": "43%",
            "fronts": {
                "66": true
            }
        },
        "77": {
            "top": "41.5%",
            "left": "71%",
            "fronts": {
                "72": true
            }
        },
        "81": {
            "top": "56.5%",
            "left": "14.4%",
            "fronts": {
                "71": true
            }
        },
        "82": {
            "top": "56.5%",
            "left": "43%",
            "fronts": {
                "76": true
            }
        },
        "86": {
            "top": "71%",
            "left": "14.4%",
            "fronts": {
                "81": true
            }
        },
        "87": {
            "top": "71%",
            "left": "71%",
            "fronts": {
                "77": true
            }
        },
        "91": {
            "top": "85.5%",
            "left": "43%",
            "fronts": {
                "82": true, "87": true
            }
        }
    },
    "asn": {
        "254": {
            "top": "12.8%",
            "left": "43%",
            "fronts": {
            }
        },
        "255": {
            "top": "12.8%",
            "left": "71%",
            "fronts": {
            }
        },
        "259": {
            "top": "27.5%",
            "left": "14.4%",
            "fronts": {
            }
        },
        "260": {
            "top": "27.5%",
            "left": "71%",
            "fronts": {
                "255": true
            }
        },
        "265": {
            "top": "41.5%",
            "left": "43%",
            "fronts": {
                "254": true
            }
        },
        "269": {
            "top": "56.5%",
            "left": "14.4%",
            "fronts": {
                "259": true
            }
        },
        "270": {
            "top": "56.5%",
            "left": "71%",
            "fronts": {
                "260": true
            }
        },
        "274": {
            "top": "71%",
            "left": "14.4%",
            "fronts": {
                "269": true
            }
        },
        "275": {
            "top": "71%",
            "left": "71%",
            "fronts": {
                "270": true
            }
        },
        "280": {
            "top": "85.5%",
            "left": "43%",
            "fronts": {
                "274": true, "265": true
            }
        },
        "252": {
            "top": "12.8%",
            "left": "43%",
            "fronts": {
            }
        },
        "253": {
            "top": "12.8%",
            "left": "71%",
            "fronts": {
            }
        },
        "258": {
            "top": "27.5%",
            "left": "14.4%",
            "fronts": {
                "252": true
            }
        },
        "263": {
            "top": "41.5%",
            "left": "43%",
            "fronts": {
                "252": true
            }
        },
        "264": {
            "top": "41.5%",
            "left": "71%",
            "fronts": {
                "253": true
            }
        },
        "267": {
            "top": "56.5%",
            "left": "14.4%",
            "fronts": {
                "258": true
            }
        },
        "268": {
            "top": "56.5%",
            "left": "43%",
            "fronts": {
                "263": true, "264": true
            }
        },
        "273": {
            "top": "71%",
            "left": "71%",
            "fronts": {
                "264": true
            }
        },
        "278": {
            "top": "85.5%",
            "left": "14.4%",
            "fronts": {
                "267": true
            }
        },
        "279": {
            "top": "85.5%",
            "left": "43%",
            "fronts": {
                "268": true
            }
        },
        "251": {
            "top": "12.8%",
            "left": "43%",
            "fronts": {
            }
        },
        "256": {
            "top": "27.5%",
            "left": "14.4%",
            "fronts": {
                "251": true
            }
        },
        "257": {
            "top": "27.5%",
            "left": "71%",
            "fronts": {
            }
        },
        "261": {
            "top": "41.5%",
            "left": "14.4%",
            "fronts": {
                "256": true
            }
        },
        "262": {
            "top": "41.5%",
            "left": "43%",
            "fronts": {
                "251": true
            }
        },
        "266": {
            "top": "56.5%",
            "left": "71%",
            "fronts": {
                "257": true, "262": true
            }
        },
        "271": {
            "top": "71%",
            "left": "14.4%",
            "fronts": {
                "261": true
            }
        },
        "272": {
            "top": "71%",
            "left": "43%",
            "fronts": {
                "262": true
            }
        },
        "276": {
            "top": "85.5%",
            "left": "14.4%",
            "fronts": {
                "271": true
            }
        },
        "277": {
            "top": "85.5%",
            "left": "71%",
            "fronts": {
                "266": true
            }
        }
    },
    "ama": {
        "10": {
            "top": "12.8%",
            "left": "14.4%",
            "fronts": {
            }
        },
        "14": {
            "top": "27.5%",
            "left": "43%",
            "fronts": {
                "10": true
            }
        },
        "15": {
            "top": "27.5%",
            "left": "71%",
            "fronts": {
            }
        },
        "19": {
            "top": "41.5%",
            "left": "14.4%",
            "fronts": {
                "10": true
            }
        },
        "20": {
            "top": "41.5%",
            "left": "71%",
            "fronts": {
                "15": true
            }
        },
        "24": {
            "top": "56.5%",
            "left": "43%",
            "fronts": {
                "14": true, "20": true
            }
        },
        "25": {
            "top": "56.5%",
            "left": "71%",
            "fronts": {
                "20": true
            }
        },
        "30": {
            "top": "71%",
            "left": "14.4%",
            "fronts": {
                "19": true
            }
        },
        "34": {
            "top": "85.5%",
            "left": "43%",
            "fronts": {
                "24": true
            }
        },
        "35": {
            "top": "85.5%",
            "left": "71%",
            "fronts": {
                "25": true
            }
        },
        "8": {
            "top": "12.8%",
            "left": "14.4%",
            "fronts": {
            }
        },
        "9": {
            "top": "12.8%",
            "left": "71%",
            "fronts": {
            }
        },
        "13": {
            "top": "27.5%",
            "left": "43%",
            "fronts": {
            }
        },
        "17": {
            "top": "41.5%",
            "left": "14.4%",
            "fronts": {
                "8": true
            }
        },
        "18": {
            "top": "41.5%",
            "left": "43%",
            "fronts": {
                "13": true
            }
        },
        "23": {
            "top": "56.5%",
            "left": "71%",
            "fronts": {
                "9": true
            }
        },
        "28": {
            "top": "71%",
            "left": "14.4%",
            "fronts": {
                "17": true
            }
        },
        "29": {
            "top": "71%",
            "left": "43%",
            "fronts": {
                "18": true
            }
        },
        "32": {
            "top": "85.5%",
            "left": "14.4%",
            "fronts": {
                "28": true, "29": true
            }
        },
        "33": {
            "top": "85.5%",
            "left": "71%",
            "fronts": {
                "23": true
            }
        },
        "6": {
            "top": "12.8%",
            "left": "43%",
            "fronts": {
            }
        },
        "7": {
            "top": "12.8%",
            "left": "71%",
            "fronts": {
            }
        },
        "11": {
            "top": "27.5%",
            "left": "14.4%",
            "fronts": {
            }
        },
        "12": {
            "top": "27.5%",
            "left": "43%",
            "fronts": {
                "6": true
            }
        },
        "16": {
            "top": "41.5%",
            "left": "71%",
            "fronts": {
                "7": true, "12": true
            }
        },
        "21": {
            "top": "56.5%",
            "left": "14.4%",
            "fronts": {
                "11": true
            }
        },
        "22": {
            "top": "56.5%",
            "left": "43%",
            "fronts": {
                "11": true, "12": true
            }
        },
        "26": {
            "top": "71%",
            "left": "43%",
            "fronts": {
                "22": true
            }
        },
        "27": {
            "top": "71%",
            "left": "71%",
            "fronts": {
                "16": true
            }
        },
        "31": {
            "top": "85.5%",
            "left": "14.4%",
            "fronts": {
                "21": true
            }
        }
    },
    "bar": {
        "130": {
            "top": "12.8%",
            "left": "14.4%",
            "fronts": {
            }
        },
        "131": {
            "top": "12.8%",
            "left": "71%",
            "fronts": {
            }
        },
        "137": {
            "top": "27.5%",
            "left": "14.4%",
            "fronts": {
                "130": true
            }
        },
        "138": {
            "top": "27.5%",
            "left": "43%",
            "fronts": {
                "130": true
            }
        },
        "142": {
            "top": "41.5%",
            "left": "71%",
            "fronts": {
                "131": true
            }
        },
        "146": {
            "top": "56.5%",
            "left": "14.4%",
            "fronts": {
                "137": true
            }
        },
        "149": {
            "top": "71%",
            "left": "43%",
            "fronts": {
                "138": true
            }
        },
        "150": {
            "top": "71%",
            "left": "71%",
            "fronts": {
                "142": true
            }
        },
        "154": {
            "top": "85.5%",
            "left": "14.4%",
            "fronts": {
                "146": true, "149": true
            }
        },
        "155": {
            "top": "85.5%",
            "left": "43%",
            "fronts": {
                "149": true
            }
        },
        "127": {
            "top": "12.8%",
            "left": "14.4%",
            "fronts": {
            }
        },
        "128": {
            "top": "12.8%",
            "left": "43%",
            "fronts": {
            }
        },
        "129": {
            "top": "12.8%",
            "left": "71%",
            "fronts": {
            }
        },
        "134": {
            "top": "27.5%",
            "left": "14.4%",
            "fronts": {
            }
        },
        "135": {
            "top": "27.5%",
            "left": "43%",
            "fronts": {
            }
        },
        "136": {
            "top": "27.5%",
            "left": "71%",
            "fronts": {
            }
        },
        "141": {
            "top": "41.5%",
            "left": "14.4%",
            "fronts": {
            }
        },
        "145": {
            "top": "56.5%",
            "left": "71%",
            "fronts": {
            }
        },
        "148": {
            "top": "71%",
            "left": "14.4%",
            "fronts": {
                "141": true
            }
        },
        "153": {
            "top": "85.5%",
            "left": "71%",
            "fronts": {
                "145": true
            }
        },
        "126": {
            "top": "12.8%",
            "left": "43%",
            "fronts": {
            }
        },
        "132": {
            "top": "27.5%",
            "left": "14.4%",
            "fronts": {
            }
        },
        "133": {
            "top": "27.5%",
            "left": "71%",
            "fronts": {
                "126": true
            }
        },
        "139": {
            "top": "41.5%",
            "left": "43%",
            "fronts": {
                "126": true
            }
        },
        "140": {
            "top": "41.5%",
            "left": "71%",
            "fronts": {
                "133": true
            }
        },
        "143": {
            "top": "56.5%",
            "left": "14.4%",
            "fronts": {
                "132": true
            }
        },
        "144": {
            "top": "56.5%",
            "left": "43%",
            "fronts": {
                "139": true
            }
        },
        "147": {
            "top": "71%",
            "left": "71%",
            "fronts": {
                "140": true
            }
        },
        "151": {
            "top": "85.5%",
            "left": "14.4%",
            "fronts": {
                "143": true, "144": true
            }
        },
        "152": {
            "top": "85.5%",
            "left": "43%",
            "fronts": {
                "144": true
            }
        }
    },
    "dru": {
        "225": {
            "top": "12.8%",
            "left": "14.4%",
            "fronts": {
            }
        },
        "229": {
            "top": "27.5%",
            "left": "14.4%",
            "fronts": {
                "225": true
            }
        },
        "230": {
            "top": "27.5%",
            "left": "71%",
            "fronts": {
            }
        },
        "234": {
            "top": "41.5%",
            "left": "14.4%",
            "fronts": {
                "229": true
            }
        },
        "235": {
            "top": "41.5%",
            "left": "71%",
            "fronts": {
                "230": true
            }
        },
        "240": {
            "top": "56.5%",
            "left": "43%",
            "fronts": {
                "235": true
            }
        },
        "244": {
            "top": "71%",
            "left": "14.4%",
            "fronts": {
                "234": true
            }
        },
        "245": {
            "top": "71%",
            "left": "43%",
            "fronts": {
                "240": true
            }
        },
        "249": {
            "top": "85.5%",
            "left": "14.4%",
            "fronts": {
                "244": true
            }
        },
        "250": {
            "top": "85.5%",
            "left": "43%",
            "fronts": {
                "245": true
            }
        },
        "223": {
            "top": "12.8%",
            "left": "14.4%",
            "fronts": {
            }
        },
        "224": {
            "top": "12.8%",
            "left": "43%",
            "fronts": {
                "223": true
            }
        },
        "228": {
            "top": "27.5%",
            "left": "71%",
            "fronts": {
            }
        },
        "232": {
            "top": "41.5%",
            "left": "14.4%",
            "fronts": {
                "223": true
            }
        },
        "233": {
            "top": "41.5%",
            "left": "71%",
            "fronts": {
                "228": true
            }
        },
        "238": {
            "top": "56.5%",
            "left": "14.4%",
            "fronts": {
                "232": true
            }
        },
        "239": {
            "top": "56.5%",
            "left": "43%",
            "fronts": {
                "232": true, "233": true
            }
        },
        "242": {
            "top": "71%",
            "left": "43%",
            "fronts": {
                "239": true
            }
        },
        "243": {
            "top": "71%",
            "left": "71%",
            "fronts": {
                "233": true
            }
        },
        "248": {
            "top": "85.5%",
            "left": "14.4%",
            "fronts": {
                "238": true
            }
        },
        "221": {
            "top": "12.8%",
            "left": "43%",
            "fronts": {
            }
        },
        "222": {
            "top": "12.8%",
            "left": "71%",
            "fronts": {
            }
        },
        "226": {
            "top": "27.5%",
            "left": "14.4%",
            "fronts": {
            }
        },
        "227": {
            "top": "27.5%",
            "left": "43%",
            "fronts": {
                "221": true
            }
        },
        "231": {
            "top": "41.5%",
            "left": "71%",
            "fronts": {
                "222": true
            }
        },
        "236": {
            "top": "56.5%",
            "left": "14.4%",
            "fronts": {
                "226": true
            }
        },
        "237": {
            "top": "56.5%",
            "left": "43%",
            "fronts": {
                "226": true, "227": true
            }
        },
        "241": {
            "top": "71%",
            "left": "71%",
            "fronts": {
                "231": true
            }
        },
        "246": {
            "top": "85.5%",
            "left": "14.4%",
            "fronts": {
                "236": true
            }
        },
        "247": {
            "top": "85.5%",
            "left": "43%",
            "fronts": {
                "237": true
            }
        }
    },
    // top  12.8%    27.5%   41.5%   56.5%   71%   85.5%
    // left 14.4%    43%     71%
    "sor": {
        "36": {
            "top": "12.8%", // 百分比
            "left": "43%", // 百分比
            "fronts": {}
        },
        "47": {
            "top": "41.5%",
            "left": "43%",
            "fronts": {
                "36": true
            }
        },
        "37": {
            "top": "12.8%",
            "left": "71%",
            "fronts": {}
        },
        "41": {
            "top": "27.5%",
            "left": "14.4%",
            "fronts": {}
        },
        "46": {
            "top": "41.5%",
            "left": "14.4%",
            "fronts": {
                "41": true
            }
        },
        "51": {
            "top": "56.5%",
            "left": "14.4%",
            "fronts": {
                "46": true
            }
        },
        "52": {
            "top": "56.5%",
            "left": "71%",
            "fronts": {
                "47": true,
                "37": true
            }
        },
        "56": {
            "top": "71%",
            "left": "43%",
            "fronts": {
                "47": true,
                "51": true
            }
        },
        "61": {
            "top": "85.5%",
            "left": "43%",
            "fronts": {}
        },
        "62": {
            "top": "85.5%",
            "left": "71%",
            "fronts": {
                "52": true
            }
        }, // @@@@@@@@@@@@@@@@@@
        "39": {
            "top": "12.8%",
            "left": "43%",
            "fronts": {}
        },
        "40": {
            "top": "12.8%",
            "left": "71%",
            "fronts": {}
        },
        "44": {
            "top": "27.5%",
            "left": "14.4%",
            "fronts": {}
        },
        "45": {
            "top": "27.5%",
            "left": "43%",
            "fronts": {
                "39": true
            }
        },
        "50": {
            "top": "41.5%",
            "left": "71%",
            "fronts": {
                "45": true,
                "40": true
            }
        },
        "55": {
            "top": "56.4%",
            "left": "43%",
            "fronts": {
                "45": true
            }
        },
        "59": {
            "top": "70.8%",
            "left": "14.4%",
            "fronts": {
                "44": true,
                "55": true
            }
        },
        "60": {
            "top": "70.8%",
            "left": "71%",
            "fronts": {
                "50": true
            }
        },
        "64": {
            "top": "85.5%",
            "left": "14.4%",
            "fronts": {
                "59": true
            }
        },
        "65": {
            "top": "85.5%",
            "left": "43%",
            "fronts": {}
        }, // @@@@@@@@@@@@@@@@@@@@@@@@@@@
        "38": {
            "top": "12.8%",
            "left": "43%",
            "fronts": {}
        },
        "42": {
            "top": "27.5%",
            "left": "14.4%",
            "fronts": {}
        },
        "43": {
            "top": "27.5%",
            "left": "71%",
            "fronts": {}
        },
        "48": {
            "top": "41.5%",
            "left": "14.4%",
            "fronts": {
                "42": true
            }
        },
        "49": {
            "top": "41.5%",
            "left": "43%",
            "fronts": {
                "38": true
            }
        },
        "53": {
            "top": "56.4%",
            "left": "43%",
            "fronts": {
                "49": true
            }
        },
        "54": {
            "top": "56.4%",
            "left": "71%",
            "fronts": {
                "43": true
            }
        },
        "57": {
            "top": "70.8%",
            "left": "14.4%",
            "fronts": {
                "48": true,
                "53": true
            }
        },
        "58": {
            "top": "70.8%",
            "left": "71%",
            "fronts": {
                "53": true,
                "54": true
            }
        },
        "63": {
            "top": "85.5%",
            "left": "43%",
            "fronts": {}
        }
    }
}
        """
}
