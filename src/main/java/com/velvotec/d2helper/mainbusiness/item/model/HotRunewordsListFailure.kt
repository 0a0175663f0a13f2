/*
 * Reports a failure to the optional runewords completion on the main thread as a null list paired
 * with the given error.
 */
package com.velvotec.d2helper.mainbusiness.item.model

import com.velvotec.d2helper.mainbusiness.model.RunewordsEntity
import com.velvotec.tmutils.TMUtils

internal class HotRunewordsListFailure(private val completion: ((List<RunewordsEntity>?, Exception?) -> Unit)?) : (Exception?) -> Unit {
    override fun invoke(error: Exception?) {
        TMUtils.runBlockInMainThread { completion?.invoke(null, error) }
    }
}
