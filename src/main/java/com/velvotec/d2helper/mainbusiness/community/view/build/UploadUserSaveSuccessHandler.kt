/*
 * Called with no arguments on success, it posts UploadUserSaveSuccessAction through
 * TMUtils.runBlockInMainThread.
 */
package com.velvotec.d2helper.mainbusiness.community.view.build

import com.velvotec.tmutils.TMUtils

internal class UploadUserSaveSuccessHandler(val complete: ((Boolean) -> Unit)?): () -> Unit {
    override fun invoke() {
        TMUtils.runBlockInMainThread(UploadUserSaveSuccessAction(complete))
    }
}
