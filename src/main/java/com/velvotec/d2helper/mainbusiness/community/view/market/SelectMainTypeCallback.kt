/*
 * Stores the chosen main type and clears the fields below it before reloading, so no sub type or
 * related item from an earlier main type stays selected.
 */
package com.velvotec.d2helper.mainbusiness.community.view.market

import com.velvotec.d2helper.mainbusiness.community.model.market.D2MarketItemMainType

internal class SelectMainTypeCallback(
    private val mainType : D2MarketItemMainType,
    private val fragment : D2MarketRecordReleaseFragment
) : Function0<Unit> {
    override fun invoke() {
        fragment.releaseData.mainType = mainType
        // reset sub type
        fragment.releaseData.subType = null
        // reset related item
        fragment.releaseData.relatedItem = null
        // reload
        fragment.reloadData()
    }
}
