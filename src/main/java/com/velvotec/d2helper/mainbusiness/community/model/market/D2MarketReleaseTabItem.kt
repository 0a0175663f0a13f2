/*
 * Enumerates the input fields of the market release form and gives each a label in the user's
 * current language. The language is read from TMRegionManager on every call, and the branches have
 * no else, so a new TMLanguage value or a new entry will not compile until each when covers it.
 */
package com.velvotec.d2helper.mainbusiness.community.model.market

import com.velvotec.tmutils.TMLanguage
import com.velvotec.tmutils.TMRegionManager

/**
 * Declaration order is the entry order, so ordinal and values() follow it; reordering changes
 * anything that depends on them.
 */
enum class D2MarketReleaseTabItem {
    MainType,
    SubType,
    RelatedItem,
    PriceType,
    PriceRelatedItem,
    PriceCount,
    Desc,
    Platform,
    RoomName,
    RoomPsd,
    ThirdUrl,
    Image,
    Seasonal,
    Hardcore;

    /**
     * For most entries English, Simplified Chinese and Korean share one label and only Traditional
     * Chinese has its own; RelatedItem, Desc and Platform return one label for all four languages.
     */
    fun localizedString(): String {
        val language = TMRegionManager.shared().userLanguage()
        return when (this) {
            MainType -> when (language) {
                TMLanguage.EnglishUS, TMLanguage.ChineseS, TMLanguage.Korean -> "主分类"
                TMLanguage.ChineseT -> "主分類"
            }
            SubType -> when (language) {
                TMLanguage.EnglishUS, TMLanguage.ChineseS, TMLanguage.Korean -> "次分类"
                TMLanguage.ChineseT -> "次分類"
            }
            RelatedItem -> when (language) {
                TMLanguage.EnglishUS, TMLanguage.ChineseT, TMLanguage.ChineseS, TMLanguage.Korean -> "物品"
            }
            PriceType -> when (language) {
                TMLanguage.EnglishUS, TMLanguage.ChineseS, TMLanguage.Korean -> "交换类型"
                TMLanguage.ChineseT -> "交換類型"
            }
            PriceRelatedItem -> when (language) {
                TMLanguage.EnglishUS, TMLanguage.ChineseS, TMLanguage.Korean -> "交换名称"
                TMLanguage.ChineseT -> "交換名稱"
            }
            PriceCount -> when (language) {
                TMLanguage.EnglishUS, TMLanguage.ChineseS, TMLanguage.Korean -> "交换数量"
                TMLanguage.ChineseT -> "交換數量"
            }

            Desc -> when (language) {
                TMLanguage.EnglishUS, TMLanguage.ChineseT, TMLanguage.ChineseS, TMLanguage.Korean -> "描述"
            }
            Platform -> when (language) {
                TMLanguage.EnglishUS, TMLanguage.ChineseT, TMLanguage.ChineseS, TMLanguage.Korean -> "平台"
            }
            RoomName -> when (language) {
                TMLanguage.EnglishUS, TMLanguage.ChineseS, TMLanguage.Korean -> "房间名"
                TMLanguage.ChineseT -> "房間名"
            }
            RoomPsd -> when (language) {
                TMLanguage.EnglishUS, TMLanguage.ChineseS, TMLanguage.Korean -> "房间密码"
                TMLanguage.ChineseT -> "房間密碼"
            }
            ThirdUrl -> when (language) {
                TMLanguage.EnglishUS, TMLanguage.ChineseS, TMLanguage.Korean -> "平台链接"
                TMLanguage.ChineseT -> "平台鏈接"
            }
            Image -> when (language) {
                TMLanguage.EnglishUS, TMLanguage.ChineseS, TMLanguage.Korean -> "图片"
                TMLanguage.ChineseT -> "圖片"
            }

            // Seasonal and Hardcore are the only entries with English text; Hardcore also returns
            // it for Korean, while Seasonal gives Korean the same label as Simplified Chinese.
            Seasonal -> when (language) {
                TMLanguage.EnglishUS -> "Season"
                TMLanguage.ChineseT -> "賽季"
                TMLanguage.ChineseS -> "赛季"
                TMLanguage.Korean -> "赛季"
            }
            Hardcore -> when (language) {
                TMLanguage.EnglishUS, TMLanguage.Korean -> "Hardcore"
                TMLanguage.ChineseT -> "專家模式"
                TMLanguage.ChineseS -> "专家模式"
            }
        }
    }


}
