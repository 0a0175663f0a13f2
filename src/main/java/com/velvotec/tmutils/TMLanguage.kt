/*
 * Lists the supported languages, each with its locale code and a display name written in that
 * language.
 */
package com.velvotec.tmutils

enum class TMLanguage(val value: String) {
    EnglishUS("en_US"),
    ChineseT("zh_TW"),
    ChineseS("zh_CN"),
    Korean("ko_KR");

    fun displayName(): String {
        when(this) {
            EnglishUS -> return "English"
            ChineseS -> return "简体中文(国服)"
            ChineseT -> return "繁體中文(国际服)"
            Korean -> return "한국어"
        }
    }
}
