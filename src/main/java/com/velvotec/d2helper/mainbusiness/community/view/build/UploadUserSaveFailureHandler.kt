/*
 * Takes the upload failure message and posts UploadUserSaveFailureAction through
 * TMUtils.runBlockInMainThread.
 */
package com.velvotec.d2helper.mainbusiness.community.view.build

import com.velvotec.tmutils.TMUtils

internal class UploadUserSaveFailureHandler(val activity: D2BuildActivity, val complete: ((Boolean) -> Unit)?): (String?) -> Unit {
    override fun invoke(msg: String?) {
        TMUtils.runBlockInMainThread(UploadUserSaveFailureAction(activity, msg, complete))
    }
}
