/*
 * Sync completion for the no-signId path of NewestItemsListFetch: posts the returned list and
 * exception through NewestItemsListSyncedMain using TMUtils.runBlockInMainThread.
 */
package com.velvotec.d2helper.mainbusiness.item.model

import com.velvotec.d2helper.mainbusiness.item.model.D2ItemDao.Companion.ColorSet
import com.velvotec.tmutils.TMUtils

internal class NewestItemsListSynced(private val syncedHandler: ((ArrayList<ColorSet>?, Exception?) -> Unit)?) : (ArrayList<ColorSet>?, Exception?) -> Unit {
    override fun invoke(list: ArrayList<D2ItemDao.Companion.ColorSet>?, exception: Exception?) {
        val newestSynced = NewestItemsListSyncedMain(syncedHandler, list, exception)
        TMUtils.runBlockInMainThread(newestSynced)
    }
}
