/*
 * Three currency kinds, with capability flags and a display name. The two flags split the cases:
 * RUNE and GEM support related items, and only GOLD supports a third-party URL.
 */
package com.velvotec.d2helper.mainbusiness.community.model.market

import com.velvotec.tmutils.TMLanguage
import com.velvotec.tmutils.TMRegionManager

enum class D2MarketCurrencyType {
    RUNE,
    GEM,
    GOLD;

    fun supportRelatedItem(): Boolean {
        return when(this) {
            RUNE, GEM -> true
            else -> false
        }
    }

    fun supportThirdUrl(): Boolean {
        return when (this) {
            GOLD -> true
            else -> false
        }
    }

    /**
     * Reads the user's language on every call. Each inner when has no else, so a new TMLanguage
     * value needs a branch in all three.
     */
    fun localizedString(): String {
        val lang = TMRegionManager.shared().userLanguage()
        return when(this) {
            RUNE -> when(lang) {
                TMLanguage.EnglishUS -> "Rune"
                TMLanguage.ChineseT, TMLanguage.ChineseS -> "符文"
                TMLanguage.Korean -> "룬"
            }
            GEM -> when(lang) {
                TMLanguage.EnglishUS -> "Gem"
                TMLanguage.ChineseT -> "寶石"
                TMLanguage.ChineseS -> "宝石"
                TMLanguage.Korean -> "보석"
            }
            GOLD -> when(lang) {
                // Korean has no gold translation of its own and gets the English "Gold".
                TMLanguage.EnglishUS , TMLanguage.Korean -> "Gold"
                TMLanguage.ChineseT -> "金幣"
                TMLanguage.ChineseS -> "金币"
            }
        }
    }
}
