/*
 * Reports true to the optional completion callback after an upload succeeds.
 */
package com.velvotec.d2helper.mainbusiness.community.view.build

internal class UploadUserSaveSuccessAction(val complete: ((Boolean) -> Unit)?): () -> Unit {
    override fun invoke() = complete?.invoke(true) ?: Unit
}
