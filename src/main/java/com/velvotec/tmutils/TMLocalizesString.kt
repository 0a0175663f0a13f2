/*
 * Holds one text for each supported language and picks the one for a given language, which
 * defaults to the user's current language as read at call time.
 */
package com.velvotec.tmutils

class TMLocalizesString(val zh_CN: String,
                        val zh_TW: String,
                        val en_US: String,
                        val ko_KR: String) {
    fun value(language: TMLanguage = TMRegionManager.shared().userLanguage()): String {
        return when (language) {
            TMLanguage.ChineseS -> zh_CN
            TMLanguage.ChineseT -> zh_TW
            TMLanguage.EnglishUS -> en_US
            TMLanguage.Korean -> ko_KR
        }
    }
}
