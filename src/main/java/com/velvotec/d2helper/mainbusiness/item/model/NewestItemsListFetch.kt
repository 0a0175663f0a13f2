/*
 * Fetches item color sets for one fetch method and value: NewestItemsListFetch.run reads them
 * locally, posts them to localCompletionHandler on the main thread, then syncs remotely. Without a
 * signId the sync starts at once; with one, NewestItemsListSignUpdate receives the
 * needUpdateBySign answer and chooses between syncing and reporting the exception. Every
 * syncedHandler call is posted through TMUtils.runBlockInMainThread.
 */
package com.velvotec.d2helper.mainbusiness.item.model

import com.velvotec.d2helper.mainbusiness.item.model.D2ItemDao.Companion.ColorSet
import com.velvotec.d2helper.mainbusiness.item.model.D2ItemRequestManager.ItemListFetchMethod
import com.velvotec.tmutils.TMLanguage
import com.velvotec.tmutils.TMUtils

/**
 * Sign check callback for item lists (the driver below hands it to needUpdateBySign); it decides between a remote sync and reporting the
 * exception.
 */
internal class NewestItemsListSignUpdate(private val localItems: ArrayList<ColorSet>, private val fetchMethod: ItemListFetchMethod, private val fetchValue: String, private val language: TMLanguage, private val signId: String, private val needItemInfoStatic: Boolean, private val syncedHandler: ((ArrayList<ColorSet>?, Exception?) -> Unit)?) : (String?, Exception?) -> Unit{
    /**
     * Example: a null s with three local items reports e, but a null s with zero local items still
     * syncs, passing s on as null.
     */
    override fun invoke(s: String?, e: Exception?) {
        // With no local items, sync even without a new sign
        if (s != null || localItems.isEmpty()) {
            D2ItemUtils.syncRemoteItemsToLocal(fetchMethod, fetchValue, language, signId, s, needItemInfoStatic, NewestItemsListFetchSynced(syncedHandler))
        } else {
            // If e is null too, syncedHandler gets (null, null), and the local items posted
            // earlier by run stay the only data delivered.
            val newestError = NewestItemsListFetchErrorMain(syncedHandler, e)
            TMUtils.runBlockInMainThread(newestError)
        }
    }
}

internal class NewestItemsListFetch(
    private val fetchMethod: D2ItemRequestManager.ItemListFetchMethod,
    private val fetchValue: String,
    private val needItemInfoStatic: Boolean,
    private val signId: String?,
    private val language: TMLanguage,
    private val localCompletionHandler: ((ArrayList<D2ItemDao.Companion.ColorSet>) -> Unit)?,
    private val syncedHandler: ((ArrayList<D2ItemDao.Companion.ColorSet>?, Exception?) -> Unit)?
) {
    fun run() {
        // Local items are read on the calling thread and posted before any remote work starts, so
        // the local callback is scheduled first.
        val localItemList = fetchLocalItems()
        localItemListFetchCompletion(localItemList)
        // A null signId skips the sign check and syncs unconditionally, passing null for both the
        // sign and its result.
        if (signId == null) {
            syncNewItems()
        } else {
            // The local list is passed along so that the sign callback can force a sync when
            // nothing is stored locally.
            syncNewItem(localItemList, signId)
        }
    }

    private fun fetchLocalItems(): ArrayList<D2ItemDao.Companion.ColorSet> {
        return D2ItemDao.getLocalItemsByColorSet(fetchMethod, fetchValue, needItemInfoStatic)
    }

    private fun localItemListFetchCompletion(colorSetList: ArrayList<D2ItemDao.Companion.ColorSet>) {
        TMUtils.runBlockInMainThread(NewestItemsListLocalCompletion(localCompletionHandler, colorSetList))
    }

    private fun syncNewItems() {
        D2ItemUtils.syncRemoteItemsToLocal(fetchMethod, fetchValue, language, null, null, needItemInfoStatic, NewestItemsListSynced(syncedHandler))
    }

    private fun syncNewItem(localColorSetItems: ArrayList<D2ItemDao.Companion.ColorSet>, signId: String) {
        D2ItemUtils.needUpdateBySign(signId, language, NewestItemsListSignUpdate(localColorSetItems, fetchMethod, fetchValue, language, signId, needItemInfoStatic, syncedHandler))
    }
}
