/*
 * Loads one runeword by rwId from the local store and reports it through localCompletionHandler,
 * then checks whether the "runewords" data has a new sign for the language and, if so, syncs
 * remote data and reports through syncedHandler. Both callbacks are optional and are handed to
 * TMUtils.runBlockInMainThread. Calling run() drives the whole sequence.
 */
package com.velvotec.d2helper.mainbusiness.item.model

import com.velvotec.d2helper.mainbusiness.model.RunewordsEntity
import com.velvotec.tmutils.TMLanguage
import com.velvotec.tmutils.TMUtils

class NewestRunewordsFetch(
    private val rwId: Int,
    private val language: TMLanguage,
    private val localCompletionHandler: ((RunewordsEntity?) -> Unit)?,
    private val syncedHandler: ((rw: RunewordsEntity?, e: Exception?) -> Unit)?
) {
    /**
     * The local lookup returns before the remote check begins, so the local callback is always
     * scheduled before any synced result.
     */
    fun run() {
        // Get runewords from local db
        val localRunewords = fetchLocalRunewords()

        // Handle local db runewords fetching completion
        localRunewordsFetchCompletion(localRunewords)

        // Sync new runewords data
        syncNewRunewordsListItem()
    }

    private fun fetchLocalRunewords(): RunewordsEntity? {
        return D2ItemDao.getLocalRunewords(rwId)
    }

    private fun localRunewordsFetchCompletion(rwq: RunewordsEntity?) {
        TMUtils.runBlockInMainThread {
            localCompletionHandler?.invoke(rwq)
        }
    }

    private fun syncNewRunewordsListItem() {
        D2ItemUtils.needUpdateBySign("runewords", language) { sign, error ->
            if (sign != null) {
                // Need update
                D2ItemUtils.syncRemoteRunewordsListToLocal(rwId, language, "runewords", sign) { rw: RunewordsEntity?, err2: Exception? ->
                    TMUtils.runBlockInMainThread {
                        syncedHandler?.invoke(rw, err2)
                    }
                }
            } else {
                // Doesn't need update (or else)
                TMUtils.runBlockInMainThread {
                    syncedHandler?.invoke(null, error)
                }
            }
        }
    }
}
