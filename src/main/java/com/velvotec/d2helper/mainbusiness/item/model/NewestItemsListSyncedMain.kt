/*
 * Main-thread task that hands the unconditional sync's color-set list and exception unchanged to
 * syncedHandler; a null handler skips the call.
 */
package com.velvotec.d2helper.mainbusiness.item.model

import com.velvotec.d2helper.mainbusiness.item.model.D2ItemDao.Companion.ColorSet

internal class NewestItemsListSyncedMain(private val syncedHandler: ((ArrayList<ColorSet>?, Exception?) -> Unit)?, private val arrayList: ArrayList<ColorSet>?, private val exception: Exception?) : () -> Unit {
    override fun invoke() {
        syncedHandler?.invoke(arrayList, exception)
    }
}
