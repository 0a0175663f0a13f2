/*
 * Price item picker callback that stores the picked item as the price related item, labelled with
 * its name plus a number read from its info JSON.
 */
package com.velvotec.d2helper.mainbusiness.community.view.market

import android.app.Activity
import com.velvotec.d2helper.mainbusiness.model.ItemEntity
import com.velvotec.tmutils.utils.TMJsonUtils

/**
 * Price item with info selected block.
 */
internal class PriceItemWithInfoSelectedBlock(
    private val fragment: D2MarketRecordReleaseFragment
) : (ItemEntity, Activity) -> Unit {

    override fun invoke(item: ItemEntity, activity: Activity) {
        val rwname = item.name?.value() ?: return
        val rwid = item.id ?: return
        val info = item.info?.value() ?: return
        // Missing info, or info that safeBuildJsonObject cannot turn into an object, returns
        // before the picker is closed.
        val infoJson = TMJsonUtils.safeBuildJsonObject(info) ?: return
        val ilvl = infoJson.optInt("id")
        activity.finish()
        // Only the label gets the number, for example name Ring with info id 7 gives "Ring (7#)",
        // while the pair keeps the item's own id.
        fragment.releaseData.priceRelatedItem = Pair("$rwname ($ilvl#)", rwid)
        fragment.reloadData()
    }
}
