/*
 * Takes the release request's failure message and hands it to ReleaseFailureAction through
 * TMUtils.runBlockInMainThread.
 */
package com.velvotec.d2helper.mainbusiness.community.view.build

import com.velvotec.tmutils.TMUtils

internal class ReleaseFailureHandler(val fail: ((errorCode: String?, msg: String) -> Unit)?): (String?) -> Unit {
    override fun invoke(msg: String?) {
        TMUtils.runBlockInMainThread(ReleaseFailureAction(fail, msg))
    }
}
