/*
 * Maps item color keys to Android color ints: a single text color, a two-color fill pair and a
 * border color. The fill and border lookups branch first on D2VersionUtils.appType() and then on
 * the key, so one key can yield different colors per app type, while the text color is the same
 * for both. Keys not listed fall to an else branch rather than failing.
 */
package com.velvotec.d2helper.utils

import android.graphics.Color

class D2Color {
    companion object {

        /**
         * Returns the hex string rather than an int, and itemColor parses it. "gray" carries an
         * alpha byte (#AARRGGBB), which Color.parseColor accepts alongside #RRGGBB. Keys such as
         * "white" or "general" get the else value #ffffff.
         */
        fun itemColorRawString(key: String) = when (key) {
            "orange" -> "#bf642f"
            "yellow" -> "#ffff00"
            "blue" -> "#4850b8"
            "dark" -> "#cebc86"
            "gray" -> "#FF888888"
            "green" -> "#00c400"
            else -> "#ffffff"
        }

        fun itemColor(key: String): Int {
            return Color.parseColor(itemColorRawString(key))
        }

        /**
         * Every branch returns exactly two colors: index 0 is the first hex listed and index 1 the
         * second. Under D2Helper "general" and "dark" share one pair, while under DCore they
         * differ, and "general" gives the same color twice.
         */
        fun itemColors(key: String): IntArray {
            return when (D2VersionUtils.appType()) {
                D2VersionUtils.VersionType.D2Helper -> {
                    // Here "white" yields the same pair as the else branch.
                    when (key) {
                        "orange" -> intArrayOf(Color.parseColor("#5E411A"), Color.parseColor("#2E200D"))
                        "yellow" -> intArrayOf(Color.parseColor("#655419"), Color.parseColor("#2E260C"))
                        "general", "dark" -> intArrayOf(Color.parseColor("#3A2920"), Color.parseColor("#1E1610"))
                        "blue" -> intArrayOf(Color.parseColor("#26374F"), Color.parseColor("#131B26"))
                        "green" -> intArrayOf(Color.parseColor("#41581E"), Color.parseColor("#212D0F"))
                        "white" -> intArrayOf(Color.parseColor("#CFCFCF"), Color.parseColor("#4F4F4F"))
                        else -> intArrayOf(Color.parseColor("#CFCFCF"), Color.parseColor("#4F4F4F"))
                    }
                }
                D2VersionUtils.VersionType.DCore -> {
                    when (key) {
                        "orange" -> intArrayOf(Color.parseColor("#5E411A"), Color.parseColor("#2E200D"))
                        "yellow" -> intArrayOf(Color.parseColor("#655419"), Color.parseColor("#2E260C"))
                        "general" -> intArrayOf(Color.parseColor("#181B24"), Color.parseColor("#181B24"))
                        "blue" -> intArrayOf(Color.parseColor("#26374F"), Color.parseColor("#131B26"))
                        "dark" -> intArrayOf(Color.parseColor("#cebc86"), Color.parseColor("#171717"))
                        "green" -> intArrayOf(Color.parseColor("#00C400"), Color.parseColor("#171717"))
                        "white" -> intArrayOf(Color.parseColor("#FFFFFF"), Color.parseColor("#4F4F4F"))
                        else -> intArrayOf(Color.parseColor("#CFCFCF"), Color.parseColor("#4F4F4F"))
                    }
                }
            }
        }

        /**
         * Under DCore the keys "general", "dark", "green" and "white" all give #000000. An
         * unlisted key gets #E8E8E8 under either app type.
         */
        fun itemBorderColor(key: String): Int {
            return when (D2VersionUtils.appType()) {
                D2VersionUtils.VersionType.D2Helper -> {
                    when (key) {
                        "orange" -> Color.parseColor("#B07B38")
                        "yellow" -> Color.parseColor("#9B8E3C")
                        "general", "dark" -> Color.parseColor("#513F2E")
                        "blue" -> Color.parseColor("#6091A6")
                        "green" -> Color.parseColor("#506629")
                        "white" -> Color.parseColor("#696969")
                        else -> Color.parseColor("#E8E8E8")
                    }
                }
                D2VersionUtils.VersionType.DCore -> {
                    when (key) {
                        "orange" -> Color.parseColor("#B07B38")
                        "yellow" -> Color.parseColor("#9B8E3C")
                        "general", "dark" -> Color.parseColor("#000000")
                        "blue" -> Color.parseColor("#6091A6")
                        "green" -> Color.parseColor("#000000")
                        "white" -> Color.parseColor("#000000")
                        else -> Color.parseColor("#E8E8E8")
                    }
                }
            }
        }
    }
}
