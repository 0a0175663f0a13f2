/*
 * Hands the upload result, with the captured id and name, to the loading dialog's delayed dismiss
 * as a SaveCompletionAction, so completion is run through that dismissal.
 */
package com.velvotec.d2helper.mainbusiness.community.view.build

import com.velvotec.tmuikit.fragment.TMLoadingDialog

internal class SaveResultCallback(
    private val completion: ((Boolean, String?, String?) -> Unit)?,
    private val id: String,
    private val name: String
) : (Boolean) -> Unit {
    override fun invoke(b: Boolean) {
        TMLoadingDialog.dismissAfter(0.5, SaveCompletionAction(completion, b, id, name))
    }
}
