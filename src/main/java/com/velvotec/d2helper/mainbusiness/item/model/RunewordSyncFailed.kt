package com.velvotec.d2helper.mainbusiness.item.model

import com.velvotec.d2helper.mainbusiness.model.RunewordsEntity

/**
 * Calls the optional completion with a null entity and the stored exception; a null completion
 * makes this a no-op.
 */
internal class RunewordSyncFailed(
    private val completion: ((RunewordsEntity?, Exception?) -> Unit)?,
    private val e: Exception?
) : () -> Unit {
    override fun invoke() {
        completion?.invoke(null, e)
    }
}
