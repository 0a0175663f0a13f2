/*
 * Describes each market item category for two game modes, one set of constants per mode, and
 * derives everything the market needs to show a category: its sub-type filters, label colour,
 * localized name, and whether related items and images apply. Every per-constant method is a pure
 * `when` over `this`; only `localizedString` and `valuesByGameMode` read global state, namely the
 * user language from `TMRegionManager` and the game mode from `D2VersionUtils`. Callers pick a
 * constant from `valuesByGameMode`, then query it; the nested `Category` enum labels the groups
 * returned by `supportedSubTypes`.
 */
package com.velvotec.d2helper.mainbusiness.community.model.market

import com.velvotec.d2helper.utils.D2Color
import com.velvotec.d2helper.utils.D2VersionUtils
import com.velvotec.tmutils.TMLanguage
import com.velvotec.tmutils.TMRegionManager
import com.velvotec.tmutils.extension.TMEnumBase

/**
 * Each constant's `rawValue` is its name upper-cased, with the `D4` suffix kept for the second
 * mode's constants, so `LegendaryD4` carries "LEGENDARYD4"; `TMEnumBase<String>` exposes it as the
 * string form of the constant.
 */
enum class D2MarketItemMainType(override val rawValue: String) : TMEnumBase<String> {
    Unique("UNIQUE"),
    Set("SET"),
    Ground("GROUND"),
    Rare("RARE"),
    Magic("MAGIC"),
    Runewords("RUNEWORDS"),
    Crafted("CRAFTED"),
    Rune("RUNE"),
    Gem("GEM"),
    Token("TOKEN"),
    Key("KEY"),
    Potion("POTION"),
    Other("OTHER"),

    /**
     * Constants from here on belong to the D4 game mode and are the only ones `valuesByGameMode`
     * returns in that mode; the ones above belong to D2.
     */
    LegendaryD4("LEGENDARYD4"),
    UniqueD4("UNIQUED4"),
    RareD4("RARED4"),
    KeyD4("KEYD4"),
    GoldD4("GOLDD4"),
    GemD4("GEMD4"),
    PotionD4("POTIOND4"),
    IncenseD4("INCENSED4"),
    OtherD4("OTHERD4");

    /**
     * Whitelist with an `else -> false` fallback, so any new constant defaults to no related-item
     * support. Only two D4 constants, `GemD4` and `PotionD4`, are included.
     */
    fun supportRelatedItem(): Boolean {
        return when(this) {
            Set, Unique, Ground, Runewords, Rune, Gem, Token, Key, Potion, GemD4, PotionD4 -> true
            else -> false
        }
    }

    /**
     * Inverted whitelist: listed constants return false and everything else, including any new
     * constant, returns true. Rune, Gem, Token, Key, Potion, GemD4 and PotionD4 return true from
     * `supportRelatedItem` but false here, while Set, Unique, Ground and Runewords return true
     * from both.
     */
    fun supportImage(): Boolean {
        return when(this) {
            Rune, Gem, Token, Key, Potion,
            GemD4, PotionD4, KeyD4, GoldD4, IncenseD4 -> false
            else -> true
        }
    }

    /**
     * Returns ordered (category, sub-types) pairs in display order; an empty array means the type
     * offers no sub-type filter. The trailing `else` gives an empty array to KeyD4, GoldD4, GemD4,
     * PotionD4, IncenseD4 and OtherD4. A sub-type may sit under more than one category or appear
     * twice across groups, so flattening the result can yield duplicates.
     */
    fun supportedSubTypes(): Array<Pair<Category, Array<D2MarketItemSubType>>> {
        return when(this) {
            // Two groups: Armor with 4 sub-types and Weapons with 15. Shields appears in both
            // groups.
            Ground, Runewords -> {
                arrayOf(
                    Pair(
                        Category.Armor, arrayOf(
                            D2MarketItemSubType.Armor,
                            D2MarketItemSubType.Circlets,
                            D2MarketItemSubType.Helms,
                            D2MarketItemSubType.Shields
                        )
                    ),
                    Pair(
                        Category.Weapons, arrayOf(
                            D2MarketItemSubType.Axe,
                            D2MarketItemSubType.Bows,
                            D2MarketItemSubType.Crossbows,
                            D2MarketItemSubType.Daggers,
                            D2MarketItemSubType.Fists,
                            D2MarketItemSubType.Javalins,
                            D2MarketItemSubType.Maces,
                            D2MarketItemSubType.Polearms,
                            D2MarketItemSubType.Scepters,
                            D2MarketItemSubType.Shields,
                            D2MarketItemSubType.Spears,
                            D2MarketItemSubType.Staves,
                            D2MarketItemSubType.Swords,
                            D2MarketItemSubType.ThrowingWeapons,
                            D2MarketItemSubType.Wands
                        )
                    )
                )
            }

            // These three share an empty result with Potion and Other below, yet are split into
            // separate branches; the outcome is identical.
            Rune, Gem, Token -> arrayOf()

            // Only `Key` has a single group, and it uses `Category.Other`, so a caller rendering
            // the result shows one "Other" section of 4 key sub-types.
            Key -> arrayOf(
                Pair(Category.Other, arrayOf(
                    D2MarketItemSubType.A1Key,
                    D2MarketItemSubType.A2Key,
                    D2MarketItemSubType.A5Key,
                    D2MarketItemSubType.AllKey
                ))
            )

            // Worked result for `Crafted`: two pairs, Armor with 9 sub-types, from Amulets to
            // Armor, and Weapons with the single generic `Weapons` sub-type rather than individual
            // weapon kinds.
            Crafted -> arrayOf(
                Pair(Category.Armor, arrayOf(
                    D2MarketItemSubType.Amulets,
                    D2MarketItemSubType.Rings,
                    D2MarketItemSubType.Helms,
                    D2MarketItemSubType.Circlets,
                    D2MarketItemSubType.Boots,
                    D2MarketItemSubType.Gloves,
                    D2MarketItemSubType.Belts,
                    D2MarketItemSubType.Shields,
                    D2MarketItemSubType.Armor,
                )),
                Pair(Category.Weapons, arrayOf(D2MarketItemSubType.Weapons))
            )

            Potion, Other -> arrayOf()



            // Shared by the three D4 rarity types: Armor 5, Weapons 13, and Other 2, the last
            // holding Amulets and Rings. Pants, Focus and Totem appear only in this branch, and
            // Shields is filed under Weapons here.
            LegendaryD4, UniqueD4, RareD4 -> arrayOf(
                Pair(Category.Armor, arrayOf(
                    D2MarketItemSubType.Helms,
                    D2MarketItemSubType.Armor,
                    D2MarketItemSubType.Pants,
                    D2MarketItemSubType.Gloves,
                    D2MarketItemSubType.Boots
                )),
                Pair(Category.Weapons, arrayOf(
                    D2MarketItemSubType.Swords,
                    D2MarketItemSubType.Axe,
                    D2MarketItemSubType.Maces,
                    D2MarketItemSubType.Bows,
                    D2MarketItemSubType.Crossbows,
                    D2MarketItemSubType.Daggers,
                    D2MarketItemSubType.Polearms,
                    D2MarketItemSubType.Scepters,
                    D2MarketItemSubType.Wands,
                    D2MarketItemSubType.Staves,
                    D2MarketItemSubType.Shields,
                    D2MarketItemSubType.Focus,
                    D2MarketItemSubType.Totem
                )),
                Pair(Category.Other, arrayOf(
                    D2MarketItemSubType.Amulets,
                    D2MarketItemSubType.Rings
                ))
            )

            // Shared by the four D2 rarity types: Armor 10, including Amulets, Rings and
            // PreservedHead, Weapons 14, and Other 2, holding Charms and Jewels. Unlike the D4
            // branch, Amulets and Rings are filed under Armor.
            Unique, Set, Rare, Magic -> arrayOf(
                Pair(Category.Armor, arrayOf(
                    D2MarketItemSubType.Amulets,
                    D2MarketItemSubType.Rings,
                    D2MarketItemSubType.Armor,
                    D2MarketItemSubType.Belts,
                    D2MarketItemSubType.Boots,
                    D2MarketItemSubType.Circlets,
                    D2MarketItemSubType.Gloves,
                    D2MarketItemSubType.Helms,
                    D2MarketItemSubType.Shields,
                    D2MarketItemSubType.PreservedHead
                )),
                Pair(Category.Weapons, arrayOf(
                    D2MarketItemSubType.Bows,
                    D2MarketItemSubType.Crossbows,
                    D2MarketItemSubType.Javalins,
                    D2MarketItemSubType.Maces,
                    D2MarketItemSubType.Polearms,
                    D2MarketItemSubType.Axe,
                    D2MarketItemSubType.Scepters,
                    D2MarketItemSubType.Spears,
                    D2MarketItemSubType.Staves,
                    D2MarketItemSubType.Swords,
                    D2MarketItemSubType.ThrowingWeapons,
                    D2MarketItemSubType.Wands,
                    D2MarketItemSubType.Daggers,
                    D2MarketItemSubType.Fists
                )),
                Pair(Category.Other, arrayOf(
                    D2MarketItemSubType.Charms,
                    D2MarketItemSubType.Jewels
                ))
            )

            else -> arrayOf()
        }
    }

    /**
     * Maps each constant to a colour key and returns whatever Int `D2Color.itemColor` yields for
     * it. The `when` has no `else`, so adding a constant without a colour entry fails compilation.
     * Several types share a key; for example, Unique, Runewords, Token, Key and UniqueD4 all use
     * "dark".
     */
    fun color(): Int {
        D2Color.itemColor("")
        return when(this) {
            Unique -> D2Color.itemColor("dark")
            Set -> D2Color.itemColor("green")
            Ground -> D2Color.itemColor("white")
            Rare -> D2Color.itemColor("yellow")
            Magic -> D2Color.itemColor("blue")
            Runewords -> D2Color.itemColor("dark")
            Crafted -> D2Color.itemColor("orange")
            Rune -> D2Color.itemColor("white")
            Gem -> D2Color.itemColor("white")
            Token -> D2Color.itemColor("dark")
            Key -> D2Color.itemColor("dark")
            Potion -> D2Color.itemColor("white")
            Other -> D2Color.itemColor("white")

            LegendaryD4 -> D2Color.itemColor("orange")
            UniqueD4 -> D2Color.itemColor("dark")
            RareD4 -> D2Color.itemColor("yellow")
            KeyD4 -> D2Color.itemColor("white")
            GoldD4 -> D2Color.itemColor("white")
            GemD4 -> D2Color.itemColor("white")
            PotionD4 -> D2Color.itemColor("white")
            IncenseD4 -> D2Color.itemColor("white")
            OtherD4 -> D2Color.itemColor("white")
        }
    }

    /**
     * Two-level lookup: first by constant, then by language. No inner `when` has an `else`, so
     * this compiles only while the listed four cases cover every `TMLanguage` value, and adding a
     * language requires an entry in every branch here and in `Category.localizedString`.
     */
    fun localizedString(): String {
        // Read on every call and never cached, so the text follows a language change the next time
        // the label is built.
        val language = TMRegionManager.shared().userLanguage()

        return when(this) {
            Unique -> when(language) {
                TMLanguage.EnglishUS -> "Unique"
                TMLanguage.ChineseT, TMLanguage.ChineseS -> "暗金"
                TMLanguage.Korean -> "유니크"
            }
            Set -> when(language) {
                TMLanguage.EnglishUS -> "Set"
                TMLanguage.ChineseT -> "套裝"
                TMLanguage.ChineseS -> "套装"
                TMLanguage.Korean -> "슈트"
            }
            Ground -> when(language) {
                TMLanguage.EnglishUS -> "Ground"
                TMLanguage.ChineseT, TMLanguage.ChineseS -> "底材"
                TMLanguage.Korean -> "밑바탕"
            }
            Rare -> when(language) {
                TMLanguage.EnglishUS -> "Rare"
                TMLanguage.ChineseT, TMLanguage.ChineseS -> "稀有"
                TMLanguage.Korean -> "레어"
            }
            Magic -> when(language) {
                TMLanguage.EnglishUS -> "Magic"
                TMLanguage.ChineseT, TMLanguage.ChineseS -> "魔法"
                TMLanguage.Korean -> "마법"
            }
            Runewords -> when(language) {
                TMLanguage.EnglishUS -> "Runewords"
                TMLanguage.ChineseT -> "符文之語"
                TMLanguage.ChineseS -> "符文之语"
                TMLanguage.Korean -> "룬 의 언어"
            }
            Crafted -> when(language) {
                TMLanguage.EnglishUS -> "Crafted"
                TMLanguage.ChineseT -> "手工藝品"
                TMLanguage.ChineseS -> "手工艺品"
                TMLanguage.Korean -> "공예품"
            }
            Rune -> when(language) {
                TMLanguage.EnglishUS -> "Rune"
                TMLanguage.ChineseT, TMLanguage.ChineseS -> "符文"
                TMLanguage.Korean -> "룬"
            }
            Gem -> when(language) {
                TMLanguage.EnglishUS -> "Gem"
                TMLanguage.ChineseT -> "寶石"
                TMLanguage.ChineseS -> "宝石"
                TMLanguage.Korean -> "보석"
            }
            Token -> when(language) {
                TMLanguage.EnglishUS -> "Token"
                TMLanguage.ChineseT -> "洗點"
                TMLanguage.ChineseS -> "洗点"
                TMLanguage.Korean -> "배지"
            }
            Key -> when(language) {
                TMLanguage.EnglishUS -> "Keys"
                TMLanguage.ChineseT -> "鑰匙"
                TMLanguage.ChineseS -> "钥匙"
                TMLanguage.Korean -> "열쇠"
            }
            Potion -> when(language) {
                TMLanguage.EnglishUS -> "Potion"
                TMLanguage.ChineseT -> "藥水"
                TMLanguage.ChineseS -> "药水"
                TMLanguage.Korean -> "물약"
            }
            Other -> when(language) {
                TMLanguage.EnglishUS -> "Other"
                TMLanguage.ChineseT, TMLanguage.ChineseS -> "其他"
                TMLanguage.Korean -> "기타"
            }

            // For these D4 constants, Korean returns the same English text as EnglishUS, and both
            // Chinese variants share one string. Only `OtherD4` below gives Korean its own text,
            // identical to the D2 `Other` entries.
            LegendaryD4 -> when(language) {
                TMLanguage.EnglishUS, TMLanguage.Korean -> "Legendary"
                TMLanguage.ChineseT, TMLanguage.ChineseS -> "传奇"
            }
            UniqueD4 -> when(language) {
                TMLanguage.EnglishUS, TMLanguage.Korean -> "Unique"
                TMLanguage.ChineseT, TMLanguage.ChineseS -> "暗金"
            }
            RareD4 -> when(language) {
                TMLanguage.EnglishUS, TMLanguage.Korean -> "Rare"
                TMLanguage.ChineseT, TMLanguage.ChineseS -> "稀有"
            }
            KeyD4 -> when(language) {
                TMLanguage.EnglishUS, TMLanguage.Korean -> "Ticket"
                TMLanguage.ChineseT, TMLanguage.ChineseS -> "门票"
            }
            GoldD4 -> when(language) {
                TMLanguage.EnglishUS, TMLanguage.Korean -> "Gold"
                TMLanguage.ChineseT, TMLanguage.ChineseS -> "金币"
            }
            GemD4 -> when(language) {
                TMLanguage.EnglishUS, TMLanguage.Korean -> "Gem"
                TMLanguage.ChineseT, TMLanguage.ChineseS -> "宝石"
            }
            PotionD4 -> when(language) {
                TMLanguage.EnglishUS, TMLanguage.Korean -> "Potion"
                TMLanguage.ChineseT, TMLanguage.ChineseS -> "药剂"
            }
            IncenseD4 -> when(language) {
                TMLanguage.EnglishUS, TMLanguage.Korean -> "Incense"
                TMLanguage.ChineseT, TMLanguage.ChineseS -> "香薰"
            }
            OtherD4 -> when(language) {
                TMLanguage.EnglishUS -> "Other"
                TMLanguage.ChineseT, TMLanguage.ChineseS -> "其他"
                TMLanguage.Korean -> "기타"
            }
        }
    }

    /**
     * Section headings for the pairs returned by `supportedSubTypes`; it has no tie to a game
     * mode, so both modes share these three groups.
     */
    enum class Category {
        Weapons,
        Armor,
        Other;

        /**
         * Uses the same per-call language lookup and the same exhaustive language match as the
         * outer `localizedString`; only Armor has distinct traditional and simplified Chinese
         * text.
         */
        fun localizedString(): String {
            val language = TMRegionManager.shared().userLanguage()

            return when(this) {
                Weapons -> when(language) {
                    TMLanguage.EnglishUS -> "Weapons"
                    TMLanguage.ChineseT, TMLanguage.ChineseS -> "武器"
                    TMLanguage.Korean -> "무기"
                }
                Armor -> when(language) {
                    TMLanguage.EnglishUS -> "Armor"
                    TMLanguage.ChineseT -> "護甲"
                    TMLanguage.ChineseS -> "护甲"
                    TMLanguage.Korean -> "갑옷"
                }
                Other -> when(language) {
                    TMLanguage.EnglishUS -> "Other"
                    TMLanguage.ChineseT, TMLanguage.ChineseS -> "其他"
                    TMLanguage.Korean -> "기타"
                }
            }
        }
    }

    companion object {
        /**
         * Chooses the selectable types by the current game mode on every call, returning 13
         * constants for D2 and 7 for D4. The `when` has no `else`, so it compiles only while D2
         * and D4 are the only `GameMode` values.
         */
        fun valuesByGameMode(): Array<D2MarketItemMainType> {
            return when(D2VersionUtils.getGameMode()) {
                D2VersionUtils.GameMode.D2 -> arrayOf(
                    Unique, Set, Ground, Rare, Magic, Runewords,
                    Crafted, Rune, Gem, Token, Key, Potion,
                    Other
                )

                // GemD4 and PotionD4 are absent from this list, so a picker built from it never
                // offers them, though every other method here still handles them.
                D2VersionUtils.GameMode.D4 -> arrayOf(
                    LegendaryD4, UniqueD4, RareD4, KeyD4,
                    GoldD4, IncenseD4, OtherD4
                )
            }
        }
    }
}
