/*
 * Passes the id returned by the release request to the optional success callback.
 */
package com.velvotec.d2helper.mainbusiness.community.view.build

internal class ReleaseSuccessAction(val success: ((String) -> Unit)?, val backId: String): () -> Unit {
    override fun invoke() = success?.invoke(backId) ?: Unit
}
