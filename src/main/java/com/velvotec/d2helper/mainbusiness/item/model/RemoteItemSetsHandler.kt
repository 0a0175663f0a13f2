/*
 * Receives the result of the sign check started by loadNewestItemSets and chooses between syncing
 * and reporting failure. A non-null JSON string goes to D2ItemUtils.syncRemoteItemSetsToLocal,
 * which passes its outcome to SyncedItemSetsCallback.
 */
package com.velvotec.d2helper.mainbusiness.item.model

import com.velvotec.d2helper.mainbusiness.model.ItemSetEntity
import com.velvotec.tmutils.TMLanguage
import com.velvotec.tmutils.TMUtils

internal class RemoteItemSetsHandler(
        private val language: TMLanguage,
        private val signId: String,
        private val syncedHandler: ((List<ItemSetEntity>?, Exception?) -> Unit)?
) : (String?, Exception?) -> Unit {
    override fun invoke(itemSetsJsonString: String?, error: Exception?) {
        if (itemSetsJsonString != null) {
            D2ItemUtils.syncRemoteItemSetsToLocal(
                    this.language,
                    this.signId,
                    itemSetsJsonString,
                    SyncedItemSetsCallback(this.syncedHandler))
        } else {
            // A null string always takes this branch, even when error is also null, so the handler
            // can receive two nulls.
            TMUtils.runBlockInMainThread(
                    ItemSetsErrorDispatch(this.syncedHandler, error))
        }
    }
}
