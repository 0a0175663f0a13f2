/*
 * Receives the outcome of syncRemoteItemSetsToLocal. It forwards the list and the exception
 * unchanged to the synced handler, through SyncedItemSetsDispatch on TMUtils.runBlockInMainThread.
 */
package com.velvotec.d2helper.mainbusiness.item.model

import com.velvotec.d2helper.mainbusiness.model.ItemSetEntity
import com.velvotec.tmutils.TMUtils

internal class SyncedItemSetsCallback(
        private val syncedHandler: ((List<ItemSetEntity>?, Exception?) -> Unit)?
) : (List<ItemSetEntity>?, Exception?) -> Unit {

    override fun invoke(list: List<ItemSetEntity>?, exception: Exception?) {
        TMUtils.runBlockInMainThread(
                SyncedItemSetsDispatch(this.syncedHandler, list, exception))
    }
}
