package com.velvotec.d2helper.mainbusiness.item.model

import com.velvotec.tmutils.TMLanguage
import com.velvotec.tmutils.TMUtils

internal class NewestItemsListFetch(
    private val fetchMethod: D2ItemRequestManager.ItemListFetchMethod,
    private val fetchValue: String,
    private val needItemInfoStatic: Boolean,
    private val signId: String?,
    private val language: TMLanguage,
    private val localCompletionHandler: ((ArrayList<D2ItemDao.Companion.ColorSet>) -> Unit)?,
    private val syncedHandler: ((ArrayList<D2ItemDao.Companion.ColorSet>, Exception) -> Unit)?
) {
    /**
     * Local results are delivered before any sync starts, so callers can show cached items while
     * the remote check runs; the synced handler may fire later.
     */
    fun run() {
        val localItemList = fetchLocalItems()
        localItemListFetchCompletion(localItemList)
        // With no signId every call syncs the whole remote list; with one, a sign check decides
        // first whether a sync is needed.
        if (signId == null) {
            syncNewItems()
        } else {
            syncNewItem(localItemList, signId)
        }
    }

    private fun fetchLocalItems(): ArrayList<D2ItemDao.Companion.ColorSet> {
        return D2ItemDao.getLocalItemsByColorSet(fetchMethod, fetchValue, needItemInfoStatic)
    }

    private fun localItemListFetchCompletion(colorSetList: ArrayList<D2ItemDao.Companion.ColorSet>) {
        // Handlers are always invoked on the main thread, even when this runs on a background
        // thread.
        TMUtils.runBlockInMainThread(localCompletionTask(localCompletionHandler, colorSetList))
    }

    private fun syncNewItems() {
        D2ItemUtils.syncRemoteItemsToLocal(fetchMethod, fetchValue, language, null, null, needItemInfoStatic, syncedItemsHandler(syncedHandler))
    }

    private fun syncNewItem(localColorSetItems: ArrayList<D2ItemDao.Companion.ColorSet>, signId: String) {
        D2ItemUtils.needUpdateBySign(signId, language, signUpdateHandler(localColorSetItems, fetchMethod, fetchValue, language, signId, needItemInfoStatic, syncedHandler))
    }
}
