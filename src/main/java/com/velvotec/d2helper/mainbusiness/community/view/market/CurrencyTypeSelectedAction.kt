/*
 * Callable action that stores the chosen currency type on the fragment's release data and then
 * redraws the form.
 */
package com.velvotec.d2helper.mainbusiness.community.view.market

import com.velvotec.d2helper.mainbusiness.community.model.market.D2MarketCurrencyType

/**
 * Currency type selected action.
 */
internal class CurrencyTypeSelectedAction(
    private val fragment: D2MarketRecordReleaseFragment,
    private val currencyType: D2MarketCurrencyType
) : () -> Unit {

    // ================================
    // OVERRIDE / IMPLEMENT
    // ================================

    override fun invoke() {
        fragment.releaseData.priceType = currencyType
        // Any price item chosen earlier is dropped whenever a currency type is picked, even the
        // same one again; reloadData runs after both writes so the form shows them together.
        fragment.releaseData.priceRelatedItem = null
        fragment.reloadData()
    }
}
