/*
 * Lists the second-level categories of market items, each tied to an upper-case raw string through
 * TMEnumBase, and turns any of them into a display label. localizedString reads the user's current
 * language from TMRegionManager on every call. It then picks the label through two nested when
 * expressions, first by category and then by language, so the text follows a language change
 * without any cached state.
 */
package com.velvotec.d2helper.mainbusiness.community.model.market

import com.velvotec.tmutils.TMLanguage.ChineseS
import com.velvotec.tmutils.TMLanguage.ChineseT
import com.velvotec.tmutils.TMLanguage.EnglishUS
import com.velvotec.tmutils.TMLanguage.Korean
import com.velvotec.tmutils.TMRegionManager
import com.velvotec.tmutils.extension.TMEnumBase

/**
 * rawValue is the upper snake-case form of the constant's name for every entry except Armor, whose
 * value carries a _SUB suffix. Renaming a constant leaves its rawValue alone, but editing a
 * rawValue changes the string the entry is identified by.
 */
enum class D2MarketItemSubType(override val rawValue: String) : TMEnumBase<String> {

    Amulets("AMULETS"),
    Armor("ARMOR_SUB"),
    Axe("AXE"),
    Belts("BELTS"),
    Boots("BOOTS"),
    Bows("BOWS"),
    Charms("CHARMS"),
    Circlets("CIRCLETS"),
    Crossbows("CROSSBOWS"),
    Daggers("DAGGERS"),
    Fists("FISTS"),
    Gloves("GLOVES"),
    Helms("HELMS"),
    Pants("PANTS"),
    Focus("FOCUS"),
    Totem("TOTEM"),
    Javalins("JAVALINS"),
    Jewels("JEWELS"),
    Maces("MACES"),
    Polearms("POLEARMS"),
    PreservedHead("PRESERVED_HEAD"),
    Rings("RINGS"),
    Scepters("SCEPTERS"),
    Shields("SHIELDS"),
    Spears("SPEARS"),
    Staves("STAVES"),
    Swords("SWORDS"),
    ThrowingWeapons("THROWING_WEAPONS"),
    Wands("WANDS"),
    Weapons("WEAPONS"),
    /**
     * Constant order sets each entry's ordinal and the order of values(), so inserting new entries
     * among the existing ones shifts both for every later constant.
     */
    A1Key("A1_KEY"),
    A2Key("A2_KEY"),
    A5Key("A5_KEY"),
    AllKey("ALL_KEY");

    /**
     * Returns a fixed label for this category in the user's language, with no fallback or lookup
     * table. The outer when covers every constant, and each inner when covers every TMLanguage
     * value without an else branch, so adding a constant or a language makes this expression fail
     * to compile until a branch is written. For example, Swords gives "剑" with ChineseS and "검"
     * with Korean.
     */
    fun localizedString(): String {
        // The language is read fresh on each call rather than stored, so calling again after the
        // user switches language yields the new label.
        val userLang = TMRegionManager.shared().userLanguage()
        // Labels are not unique across constants, so a label cannot be turned back into a
        // constant. Scepters and Wands both give "지팡이" in Korean, and many entries use the same
        // text for ChineseT and ChineseS.
        return when (this) {
            Amulets -> when (userLang) {
                EnglishUS -> "Amulets"
                ChineseT -> "項鍊"
                ChineseS -> "项链"
                Korean -> "호신부"
            }
            Armor -> when (userLang) {
                EnglishUS -> "Armor"
                ChineseT -> "衣服"
                ChineseS -> "衣服"
                Korean -> "의복"
            }
            Axe -> when (userLang) {
                EnglishUS -> "Axe"
                ChineseT -> "斧"
                ChineseS -> "斧"
                Korean -> "도끼"
            }
            Belts -> when (userLang) {
                EnglishUS -> "Belts"
                ChineseT -> "腰帶"
                ChineseS -> "腰带"
                Korean -> "허리띠"
            }
            Boots -> when (userLang) {
                EnglishUS -> "Boots"
                ChineseT -> "鞋子"
                ChineseS -> "鞋子"
                Korean -> "슈즈"
            }
            Bows -> when (userLang) {
                EnglishUS -> "Bows"
                ChineseT -> "弓"
                ChineseS -> "弓"
                Korean -> "활"
            }
            Charms -> when (userLang) {
                EnglishUS -> "Charms"
                ChineseT -> "護身符"
                ChineseS -> "护身符"
                Korean -> "매력"
            }
            Circlets -> when (userLang) {
                EnglishUS -> "Circlets"
                ChineseT -> "頭環"
                ChineseS -> "头环"
                Korean -> "머리고리"
            }
            Crossbows -> when (userLang) {
                EnglishUS -> "Crossbows"
                ChineseT -> "弩"
                ChineseS -> "弩"
                Korean -> "쇠뇌"
            }
            Daggers -> when (userLang) {
                EnglishUS -> "Daggers"
                ChineseT -> "匕首"
                ChineseS -> "匕首"
                Korean -> "비수"
            }
            Fists -> when (userLang) {
                EnglishUS -> "Fists"
                ChineseT -> "爪"
                ChineseS -> "爪"
                Korean -> "주먹"
            }
            Gloves -> when (userLang) {
                EnglishUS -> "Gloves"
                ChineseT -> "手套"
                ChineseS -> "手套"
                Korean -> "장갑"
            }
            Helms -> when (userLang) {
                EnglishUS -> "Helms"
                ChineseT -> "頭盔"
                ChineseS -> "头盔"
                Korean -> "투구"
            }
            Pants -> when (userLang) {
                EnglishUS -> "Pants"
                ChineseT -> "裤子"
                ChineseS -> "褲子"
                Korean -> "Pants"
            }
            Focus -> when (userLang) {
                EnglishUS -> "Focus"
                ChineseT -> "聚能器"
                ChineseS -> "聚能器"
                Korean -> "Focus"
            }
            Totem -> when (userLang) {
                EnglishUS -> "Totem"
                ChineseT -> "图腾"
                ChineseS -> "图腾"
                Korean -> "Totem"
            }
            Javalins -> when (userLang) {
                EnglishUS -> "Javalins"
                ChineseT -> "標槍"
                ChineseS -> "标枪"
                Korean -> "표창"
            }
            Jewels -> when (userLang) {
                EnglishUS -> "Jewels"
                ChineseT -> "珠寶"
                ChineseS -> "珠宝"
                Korean -> "보석"
            }
            Maces -> when (userLang) {
                EnglishUS -> "Maces"
                ChineseT -> "鎚"
                ChineseS -> "锤"
                Korean -> "쇠망치"
            }
            Polearms -> when (userLang) {
                EnglishUS -> "Polearms"
                ChineseT -> "長柄"
                ChineseS -> "长柄"
                Korean -> "긴 손잡이"
            }
            PreservedHead -> when (userLang) {
                EnglishUS ->  "PreservedHead"
                ChineseT -> "防腐之首"
                ChineseS -> "防腐之首"
                Korean ->  "PreservedHead"
            }
            Rings -> when (userLang) {
                EnglishUS -> "Rings"
                ChineseT -> "戒指"
                ChineseS -> "戒指"
                Korean -> "반지"
            }
            Scepters -> when (userLang) {
                EnglishUS -> "Scepters"
                ChineseT -> "權杖"
                ChineseS -> "权杖"
                Korean -> "지팡이"
            }
            Shields -> when (userLang) {
                EnglishUS -> "Shields"
                ChineseT -> "盾牌"
                ChineseS -> "盾牌"
                Korean -> "방패"
            }
            Spears -> when (userLang) {
                EnglishUS -> "Spears"
                ChineseT -> "長矛"
                ChineseS -> "长矛"
                Korean -> "긴 창"
            }
            Staves -> when (userLang) {
                EnglishUS -> "Staves"
                ChineseT -> "法杖"
                ChineseS -> "法杖"
                Korean -> "막대기"
            }
            Swords -> when (userLang) {
                EnglishUS -> "Swords"
                ChineseT -> "劍"
                ChineseS -> "剑"
                Korean -> "검"
            }
            ThrowingWeapons -> when (userLang) {
                // The English label is "Throwings", which differs from the constant name
                // ThrowingWeapons, so display text cannot be derived from constant names.
                EnglishUS -> "Throwings"
                ChineseT -> "投擲"
                ChineseS -> "投掷"
                Korean -> "던지다"
            }
            Wands -> when (userLang) {
                EnglishUS -> "Wands"
                ChineseT -> "手杖"
                ChineseS -> "手杖"
                Korean -> "지팡이"
            }
            Weapons -> when (userLang) {
                EnglishUS -> "Weapons"
                ChineseT -> "武器"
                ChineseS -> "武器"
                Korean -> "무기"
            }
            // The A1, A2 and A5 key entries return the same short code in all four languages, so
            // their labels never change with the user's setting.
            A1Key -> when (userLang) {
                EnglishUS -> "A1"
                ChineseT -> "A1"
                ChineseS -> "A1"
                Korean -> "A1"
            }
            A2Key -> when (userLang) {
                EnglishUS -> "A2"
                ChineseT -> "A2"
                ChineseS -> "A2"
                Korean -> "A2"
            }
            A5Key -> when (userLang) {
                EnglishUS -> "A5"
                ChineseT -> "A5"
                ChineseS -> "A5"
                Korean -> "A5"
            }
            // AllKey is the only key entry whose label changes with the language, from "Suite" in
            // English to "한벌" in Korean.
            AllKey -> when (userLang) {
                EnglishUS -> "Suite"
                ChineseT -> "一套"
                ChineseS -> "一套"
                Korean -> "한벌"
            }
        }
    }
}
