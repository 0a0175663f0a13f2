/*
 * Wraps an optional callback and a fixed runeword list into a no-argument function, so delivering
 * the list can be passed as a plain block.
 */
package com.velvotec.d2helper.mainbusiness.item.model

import com.velvotec.d2helper.mainbusiness.model.RunewordsEntity

class NewestRunewordsListCompletion(
    private val localCompletionHandler: ((List<RunewordsEntity>) -> Unit)?,
    private val localRunewords: List<RunewordsEntity>
) : () -> Unit {

    override fun invoke() {
        localCompletionHandler?.invoke(localRunewords)
    }
}
