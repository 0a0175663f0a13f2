/*
 * Price item picker callback that stores the picked item's name and id as the release data's price
 * related item, then closes the picker and reloads.
 */
package com.velvotec.d2helper.mainbusiness.community.view.market

import android.app.Activity
import com.velvotec.d2helper.mainbusiness.model.ItemEntity

/**
 * Price item selected block.
 */
internal class PriceItemSelectedBlock(
    private val fragment: D2MarketRecordReleaseFragment
) : (ItemEntity, Activity) -> Unit {

    override fun invoke(item: ItemEntity, activity: Activity) {
        val rwname = item.name?.value() ?: return
        val rwid = item.id ?: return
        activity.finish()
        // Only the price slot is written; the related item chosen elsewhere keeps its value.
        fragment.releaseData.priceRelatedItem = Pair(rwname, rwid)
        fragment.reloadData()
    }
}
