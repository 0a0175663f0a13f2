/*
 * Forwards the error with a null update time to the completion on the calling thread.
 */
package com.velvotec.d2helper.mainbusiness.item.model

internal class SignUpdateFailure(private val completion: ((String?, Exception?) -> Unit)?,
                                private val id: String) : (Exception?) -> Unit {
    override fun invoke(error: Exception?) {
        completion?.invoke(null, error)
    }
}
