/*
 * Runeword picker callback that stores the chosen runeword's name and id as the release data's
 * related item, then closes the picker and reloads the fragment.
 */
package com.velvotec.d2helper.mainbusiness.community.view.market

import android.app.Activity
import com.velvotec.d2helper.mainbusiness.model.ItemEntity
import com.velvotec.d2helper.mainbusiness.model.RunewordsEntity

/**
 * Runeword selected block.
 */
internal class RunewordSelectedBlock(
    private val fragment: D2MarketRecordReleaseFragment
) : (RunewordsEntity, Array<ItemEntity>, Activity) -> Unit {

    override fun invoke(rw: RunewordsEntity, runes: Array<ItemEntity>, activity: Activity) {
        // The runes array is never read here. A null name or id returns early, leaving the picker
        // open.
        val rwname = rw.name?.value() ?: return
        val rwid = rw.id ?: return
        activity.finish()
        fragment.releaseData.relatedItem = Pair(rwname, rwid)
        fragment.reloadData()
    }
}
