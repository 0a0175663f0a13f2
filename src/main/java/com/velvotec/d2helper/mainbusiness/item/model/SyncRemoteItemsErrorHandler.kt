/*
 * Error callback for item syncing: it passes a null ColorSet list and the exception to the
 * optional completion on the main thread.
 */
package com.velvotec.d2helper.mainbusiness.item.model

import com.velvotec.tmutils.TMUtils

internal class SyncRemoteItemsErrorHandler(
    private val completion: ((ArrayList<D2ItemDao.Companion.ColorSet>?, Exception?) -> Unit)?
): (Exception?) -> Unit {
    override fun invoke(e: Exception?) {
        TMUtils.runBlockInMainThread {
            completion?.invoke(null, e)
        }
    }
}
