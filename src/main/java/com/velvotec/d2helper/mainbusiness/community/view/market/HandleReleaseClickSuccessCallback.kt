/*
 * Handles a successful release request: dismisses the loading dialog and shows a tip dialog about
 * pending review; the Int argument is ignored.
 */
package com.velvotec.d2helper.mainbusiness.community.view.market

import android.content.Context
import com.velvotec.tmuikit.fragment.TMLoadingDialog
import com.velvotec.tmuikit.util.TMUIUtils

internal class HandleReleaseClickSuccessCallback(
    private val context: Context,
    private val complete: (Boolean) -> Unit
) : Function1<Int, Unit> {
    override fun invoke(p1: Int) {
        TMLoadingDialog.dismiss()
        TMUIUtils.showCommonTipDialog(
            context,
            "发布成功",
            "发布成功后需要等待管理员审核（1-10分钟），审核进度可在\"我的社区\"中查看",
        ) {
            // complete(true) runs only from the tip dialog's callback, not straight after the
            // dialog is shown.
            complete(true)
        }
    }
}
