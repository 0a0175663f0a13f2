package com.velvotec.d2helper.mainbusiness.item.model

import com.velvotec.d2helper.mainbusiness.model.RunewordsEntity

/**
 * Calls the optional completion with a null list and the stored exception; a null completion makes
 * it a no-op.
 */
internal class RunewordsListSyncFailed(
    private val completion: ((List<RunewordsEntity>?, Exception?) -> Unit)?,
    private val e: Exception?
) : () -> Unit {

    override fun invoke() {
        completion?.invoke(null, e)
    }
}
