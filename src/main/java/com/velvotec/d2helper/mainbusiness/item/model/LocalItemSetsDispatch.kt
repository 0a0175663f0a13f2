/*
 * Holds locally stored item sets until it is run. loadNewestItemSets uses it for the first
 * delivery, which comes before any remote sync result.
 */
package com.velvotec.d2helper.mainbusiness.item.model

import com.velvotec.d2helper.mainbusiness.model.ItemSetEntity

internal class LocalItemSetsDispatch(
        private val completion: ((List<ItemSetEntity>) -> Unit)?,
        private val itemSets: List<ItemSetEntity>
) : () -> Unit {
    override fun invoke() {
        this.notifyCompletion()
    }

    private fun notifyCompletion() {
        this.completion?.invoke(itemSets)
    }
}
