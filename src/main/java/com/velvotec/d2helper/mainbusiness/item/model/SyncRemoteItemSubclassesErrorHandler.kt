/*
 * Error callback for subclass syncing: it hands a null list and the exception, which may be null,
 * to the optional completion on the main thread.
 */
package com.velvotec.d2helper.mainbusiness.item.model

import com.velvotec.d2helper.mainbusiness.model.ItemSubclassEntity
import com.velvotec.tmutils.TMUtils

internal class SyncRemoteItemSubclassesErrorHandler(
    private val completion: ((List<ItemSubclassEntity>?, Exception?) -> Unit)?
): (Exception?) -> Unit {
    override fun invoke(e: Exception?) {
        TMUtils.runBlockInMainThread {
            completion?.invoke(null, e)
        }
    }
}
