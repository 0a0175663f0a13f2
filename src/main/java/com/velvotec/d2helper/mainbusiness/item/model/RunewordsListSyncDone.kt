/*
 * Calls the optional completion with the synced runeword list and a null error; a null completion
 * does nothing.
 */
package com.velvotec.d2helper.mainbusiness.item.model

import com.velvotec.d2helper.mainbusiness.model.RunewordsEntity

internal class RunewordsListSyncDone(
    private val completion: ((List<RunewordsEntity>?, Exception?) -> Unit)?,
    private val newRes: List<RunewordsEntity>
) : () -> Unit {

    override fun invoke() {
        completion?.invoke(newRes, null)
    }
}
