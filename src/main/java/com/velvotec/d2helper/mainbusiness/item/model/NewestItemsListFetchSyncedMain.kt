/*
 * Main-thread task that passes the synced color-set list and exception unchanged to syncedHandler;
 * without a handler it does nothing.
 */
package com.velvotec.d2helper.mainbusiness.item.model

import com.velvotec.d2helper.mainbusiness.item.model.D2ItemDao.Companion.ColorSet

internal class NewestItemsListFetchSyncedMain(private val syncedHandler: ((ArrayList<ColorSet>?, Exception?) -> Unit)?, private val arrayList: ArrayList<ColorSet>?, private val exception: Exception?) : () -> Unit {
    override fun invoke() {
        syncedHandler?.invoke(arrayList, exception)
    }
}
