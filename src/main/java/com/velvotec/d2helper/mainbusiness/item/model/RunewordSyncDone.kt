/*
 * Hands a finished single-runeword sync result, possibly null, to the optional completion with a
 * null error.
 */
package com.velvotec.d2helper.mainbusiness.item.model

import com.velvotec.d2helper.mainbusiness.model.RunewordsEntity

internal class RunewordSyncDone(
    private val completion: ((RunewordsEntity?, Exception?) -> Unit)?,
    private val newRes: RunewordsEntity?
) : () -> Unit {
    override fun invoke() {
        completion?.invoke(newRes, null)
    }
}
