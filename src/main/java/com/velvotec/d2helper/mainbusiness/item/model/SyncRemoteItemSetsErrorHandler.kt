/*
 * Error callback for set syncing: it passes a null list and the exception, which may be null, to
 * the optional completion on the main thread.
 */
package com.velvotec.d2helper.mainbusiness.item.model

import com.velvotec.d2helper.mainbusiness.model.ItemSetEntity
import com.velvotec.tmutils.TMUtils

internal class SyncRemoteItemSetsErrorHandler(
    private val completion: ((List<ItemSetEntity>?, Exception?) -> Unit)?
): (Exception?) -> Unit {
    override fun invoke(e: Exception?) {
        TMUtils.runBlockInMainThread {
            completion?.invoke(null, e)
        }
    }
}
