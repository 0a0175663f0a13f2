package com.velvotec.d2helper.mainbusiness.item.model

import com.velvotec.tmutils.TMUtils
/**
 * Like the success path, fail runs on the main thread.
 */
internal class SyncItemFailure(private val fail: ((Exception?) -> Unit)?) : (Exception?) -> Unit {
    override fun invoke(error: Exception?) {
        TMUtils.runBlockInMainThread { fail?.invoke(error) }
    }
}
