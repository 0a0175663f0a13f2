/*
 * Holds the mutable draft of a market listing being released, with fields that mirror the entries
 * of D2MarketReleaseTabItem.
 */
package com.velvotec.d2helper.mainbusiness.community.model.market

import android.graphics.Bitmap
import kotlin.Pair

/**
 * Every field starts null except seasonal, true, and hardcore, false, so an empty draft already
 * carries both flags.
 */
class D2MarketReleaseData(
        var mainType: D2MarketItemMainType? = null,
        var subType: D2MarketItemSubType? = null,
        var relatedItem: Pair<String, Int>? = null,
        var priceType: D2MarketCurrencyType? = null,
        var priceRelatedItem: Pair<String, Int>? = null,
        var priceCount: Int? = null,
        var desc: String? = null,
        var roomName: String? = null,
        var password: String? = null,
        var thirdUrl: String? = null,
        var platform: D2MarketPlatform? = null,
        var image: Pair<Bitmap, ByteArray>? = null,
        var seasonal: Boolean? = true,
        var hardcore: Boolean? = false
)
