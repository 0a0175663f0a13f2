/*
 * Routes a runeword sync failure, possibly null, to the completion through RunewordSyncFailed, run
 * by TMUtils.runBlockInMainThread, so the caller gets a null entity.
 */
package com.velvotec.d2helper.mainbusiness.item.model

import com.velvotec.d2helper.mainbusiness.model.RunewordsEntity
import com.velvotec.tmutils.TMUtils

internal class RunewordSyncErrorCallback(
    private val completion: (RunewordsEntity?, Exception?) -> Unit
) : (Exception?) -> Unit {
    override fun invoke(e: Exception?) {
        TMUtils.runBlockInMainThread(
            RunewordSyncFailed(
                completion,
                e
            )
        )
    }
}
