/*
 * Lists the states a market record can be in, each tied to a raw string through TMEnumBase, and
 * maps every state to a display color and a label in the user's current language. Both lookups are
 * plain when branches, so a new state needs a branch in each.
 */
package com.velvotec.d2helper.mainbusiness.community.model.market

import android.graphics.Color
import com.velvotec.tmutils.TMLanguage
import com.velvotec.tmutils.TMRegionManager
import com.velvotec.tmutils.extension.TMEnumBase

enum class D2MarketRecordState(override val rawValue: String) : TMEnumBase<String> {
    Open("OPEN"),
    Closed("CLOSED"),
    Canceled("CANCELED"),
    Reviewing("REVIEWING"),
    Rejected("REJECTED");

    /**
     * Returns an ARGB int; the hex literals are in a format Color.parseColor accepts, so these
     * calls do not throw.
     */
    fun textColor() = when (this) {
        Open -> Color.parseColor("#44c25f")
        Closed -> Color.LTGRAY
        Canceled -> Color.GRAY
        Reviewing -> Color.parseColor("#ae8436")
        Rejected -> Color.parseColor("#AE4336")
    }

    /**
     * Reads the language on every call, so the label follows later language changes; each inner
     * when has no else and so must cover every TMLanguage value.
     */
    fun localizedString(): String {
        val language = TMRegionManager.shared().userLanguage()
        return when (this) {
            Open -> when (language) {
                TMLanguage.EnglishUS -> "Open"
                TMLanguage.ChineseT, TMLanguage.ChineseS -> "公示中"
                TMLanguage.Korean -> "전시 중"
            }
            Closed -> when (language) {
                TMLanguage.EnglishUS -> "Closed"
                TMLanguage.ChineseT, TMLanguage.ChineseS -> "已完成"
                TMLanguage.Korean -> "완료됨"
            }
            Canceled -> when (language) {
                TMLanguage.EnglishUS -> "Canceled"
                TMLanguage.ChineseT, TMLanguage.ChineseS -> "已取消"
                TMLanguage.Korean -> "취소됨"
            }

            // Unlike the states above, Reviewing and Rejected give Traditional and Simplified
            // Chinese separate strings.
            Reviewing -> when (language) {
                TMLanguage.EnglishUS -> "Reviewing"
                TMLanguage.ChineseT -> "審核中"
                TMLanguage.ChineseS -> "审核中"
                TMLanguage.Korean -> "심사 중"
            }
            Rejected -> when (language) {
                TMLanguage.EnglishUS -> "Rejected"
                TMLanguage.ChineseT -> "未通過"
                TMLanguage.ChineseS -> "未通过"
                TMLanguage.Korean -> "기각되다"
            }
        }
    }
}
