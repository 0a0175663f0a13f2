package com.velvotec.d2helper.mainbusiness.item.model

/**
 * Unlike the success path, fail runs on the calling thread rather than main.
 */
internal class SyncItemFailure(private val fail: ((Exception) -> Unit)?) : (Exception) -> Unit {
    override fun invoke(error: Exception) {
        fail?.invoke(error)
    }
}
