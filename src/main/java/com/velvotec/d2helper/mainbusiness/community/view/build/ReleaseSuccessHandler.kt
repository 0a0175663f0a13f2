/*
 * Receives the returned id and forwards it to ReleaseSuccessAction through
 * TMUtils.runBlockInMainThread.
 */
package com.velvotec.d2helper.mainbusiness.community.view.build

import com.velvotec.tmutils.TMUtils

internal class ReleaseSuccessHandler(val success: ((String) -> Unit)?): (String) -> Unit {
    override fun invoke(backId: String) {
        TMUtils.runBlockInMainThread(ReleaseSuccessAction(success, backId))
    }
}
