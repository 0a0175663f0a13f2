/*
 * Forms the last step of the item-set sync path. Invoking it hands the synced list and the
 * exception, either of which may be null, to the handler if one exists.
 */
package com.velvotec.d2helper.mainbusiness.item.model

import com.velvotec.d2helper.mainbusiness.model.ItemSetEntity

internal class SyncedItemSetsDispatch(
        private val syncedHandler: ((List<ItemSetEntity>?, Exception?) -> Unit)?,
        private val list: List<ItemSetEntity>?,
        private val exception: Exception?
) : () -> Unit {
    override fun invoke() {
        this.notifyHandler()
    }

    private fun notifyHandler() {
        this.syncedHandler?.invoke(this.list, this.exception)
    }
}
