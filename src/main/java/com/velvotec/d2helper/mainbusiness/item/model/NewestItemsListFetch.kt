package com.velvotec.d2helper.mainbusiness.item.model

import com.velvotec.d2helper.mainbusiness.item.model.D2ItemDao.Companion.ColorSet
import com.velvotec.d2helper.mainbusiness.item.model.D2ItemRequestManager.ItemListFetchMethod
import com.velvotec.tmutils.TMLanguage
import com.velvotec.tmutils.TMUtils

/**
 * Sign check callback for item lists; it decides between a remote sync and reporting the
 * exception.
 */
internal class NewestItemsListFetch(private val localItems: ArrayList<ColorSet>, private val fetchMethod: ItemListFetchMethod, private val fetchValue: String, private val language: TMLanguage, private val signId: String, private val needItemInfoStatic: Boolean, private val syncedHandler: ((ArrayList<ColorSet>?, Exception?) -> Unit)?) : (String?, Exception?) -> Unit{
    override fun invoke(s: String?, e: Exception?) {
        // With no local items, sync even without a new sign
        if (s != null || localItems.isEmpty()) {
            // s may be null here when local items are empty; the sync then runs without a new sign
            // value.
            D2ItemUtils.syncRemoteItemsToLocal(fetchMethod, fetchValue, language, signId, s, needItemInfoStatic, NewestItemsListFetchSynced(syncedHandler))
        } else {
            // Reached only when s is null and local items exist, so the caller keeps what it
            // already shows.
            val newestError = NewestItemsListFetchErrorMain(syncedHandler, e)
            TMUtils.runBlockInMainThread(newestError)
        }
    }
}
