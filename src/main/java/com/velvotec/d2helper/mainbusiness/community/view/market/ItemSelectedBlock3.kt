/*
 * Item picker callback that records the picked item's name and id as the related item of the
 * fragment's release data.
 */
package com.velvotec.d2helper.mainbusiness.community.view.market

import android.app.Activity
import com.velvotec.d2helper.mainbusiness.model.ItemEntity

/**
 * Item selected block.
 */
internal class ItemSelectedBlock3(
    private val fragment: D2MarketRecordReleaseFragment
) : (ItemEntity, Activity) -> Unit {

    override fun invoke(item: ItemEntity, activity: Activity) {
        val rwname = item.name?.value() ?: return
        val rwid = item.id ?: return
        // Reached only when both name and id are non-null; the picker closes, then reloadData
        // shows the new item.
        activity.finish()
        fragment.releaseData.relatedItem = Pair(rwname, rwid)
        fragment.reloadData()
    }
}
