/*
 * Formats a Unix time in seconds as a relative phrase in Chinese or English, and switches to an
 * absolute date once the time is thirty days old.
 */
package com.velvotec.tmutils

import java.text.SimpleDateFormat
import java.util.Date

class TMDateUtils {
    companion object {
        fun timeIntervalToDisplayRecently(time: Long): String {
            // Both values are in seconds; if the time is 7,500 s before now, 7500/3600 = 2 and the
            // result uses the hours wording.
            val timeInterval = System.currentTimeMillis() / 1000 - time
            val userLanguage = TMRegionManager.shared().userLanguage()
            // Korean and English users both get the English wording.
            val isChinese = userLanguage == TMLanguage.ChineseS || userLanguage == TMLanguage.ChineseT
            return when {
                timeInterval in 0..59 -> {
                    "$timeInterval" + if (isChinese) "秒前" else "seconds ago"
                }
                timeInterval < 3600 -> {
                    "${timeInterval / 60}" + if (isChinese) "分钟前" else "minutes ago"
                }
                timeInterval < 86400 -> {
                    "${timeInterval / 3600}" + if (isChinese) "小时前" else "hours ago"
                }
                // 2,592,000 seconds is 30 days, so older times are shown as a date.
                timeInterval < 2592000 -> {
                    "${timeInterval / 86400}" + if (isChinese) "天前" else "days ago"
                }
                else -> {
                    timeIntervalToDisplay(time)
                }
            }
        }

        fun timeIntervalToDisplay(time: Long, pattern: String = "yyyy-MM-dd"): String {
            // Seconds are scaled to milliseconds for Date, and the pattern is applied in the
            // default locale and time zone.
            val date = Date(time * 1000)
            val format = SimpleDateFormat(pattern)
            return format.format(date)
        }
    }
}
