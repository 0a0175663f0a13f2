/*
 * Item picker callback that stores the picked item as the related item, with a label that also
 * carries a number read from the item's info JSON.
 */
package com.velvotec.d2helper.mainbusiness.community.view.market

import android.app.Activity
import com.velvotec.d2helper.mainbusiness.model.ItemEntity
import com.velvotec.tmutils.utils.TMJsonUtils

/**
 * Item with info selected block.
 */
internal class ItemWithInfoSelectedBlock(
    private val fragment: D2MarketRecordReleaseFragment
) : (ItemEntity, Activity) -> Unit {

    override fun invoke(item: ItemEntity, activity: Activity) {
        val rwname = item.name?.value() ?: return
        val rwid = item.id ?: return
        val info = item.info?.value() ?: return
        // A null info value or one safeBuildJsonObject cannot turn into an object returns early,
        // leaving the picker open.
        val infoJson = TMJsonUtils.safeBuildJsonObject(info) ?: return
        val ilvl = infoJson.optInt("id")
        activity.finish()
        // The id stays the item's own id; only the label changes, for example name Ring with info
        // id 7 gives "Ring (7#)".
        fragment.releaseData.relatedItem = Pair("$rwname ($ilvl#)", rwid)
        fragment.reloadData()
    }
}
