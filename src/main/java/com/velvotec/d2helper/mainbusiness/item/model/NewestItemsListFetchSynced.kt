/*
 * Sync completion used after a sign check: packs the returned color sets and exception into
 * NewestItemsListFetchSyncedMain and posts it through TMUtils.runBlockInMainThread.
 */
package com.velvotec.d2helper.mainbusiness.item.model

import com.velvotec.d2helper.mainbusiness.item.model.D2ItemDao.Companion.ColorSet
import com.velvotec.tmutils.TMUtils

internal class NewestItemsListFetchSynced(private val syncedHandler: ((ArrayList<ColorSet>?, Exception?) -> Unit)?) : (ArrayList<ColorSet>?, Exception?) -> Unit {
    override fun invoke(list: ArrayList<ColorSet>?, exception: Exception?) {
        val newestSynced = NewestItemsListFetchSyncedMain(syncedHandler, list, exception)
        TMUtils.runBlockInMainThread(newestSynced)
    }
}
