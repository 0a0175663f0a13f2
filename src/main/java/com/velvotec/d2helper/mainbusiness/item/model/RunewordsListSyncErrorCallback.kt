/*
 * Forwards a runeword list sync failure, possibly null, to the completion by running
 * RunewordsListSyncFailed on the main thread through TMUtils, so callers get a null list.
 */
package com.velvotec.d2helper.mainbusiness.item.model

import com.velvotec.d2helper.mainbusiness.model.RunewordsEntity
import com.velvotec.tmutils.TMUtils

internal class RunewordsListSyncErrorCallback(
    private val completion: (List<RunewordsEntity>?, Exception?) -> Unit
) : (Exception?) -> Unit {
    override fun invoke(e: Exception?) {
        TMUtils.runBlockInMainThread(
            RunewordsListSyncFailed(
                completion,
                e
            )
        )
    }
}
