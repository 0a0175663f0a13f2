/*
 * Reports a failure to the optional completion on the main thread as a null item list paired with
 * the given error.
 */
package com.velvotec.d2helper.mainbusiness.item.model

import com.velvotec.d2helper.mainbusiness.model.ItemEntity
import com.velvotec.tmutils.TMUtils

internal class HotItemListFailure(private val completion: ((List<ItemEntity>?, Exception?) -> Unit)?) : (Exception?) -> Unit {
    override fun invoke(error: Exception?) {
        TMUtils.runBlockInMainThread { completion?.invoke(null, error) }
    }
}
