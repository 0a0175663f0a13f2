/*
 * After a failed upload, shows a short toast on activity with the message, or the localized
 * networkError2 text if there is none. Then it reports false to complete.
 */
package com.velvotec.d2helper.mainbusiness.community.view.build

import android.widget.Toast

import com.velvotec.tmutils.TMLocalizedStringManager

internal class UploadUserSaveFailureAction(val activity: D2BuildActivity, val msg: String?, val complete: ((Boolean) -> Unit)?): () -> Unit {
    override fun invoke() {
        Toast.makeText(activity, msg ?: TMLocalizedStringManager.shared().localizedString("networkError2"), Toast.LENGTH_SHORT).show()
        complete?.invoke(false)
    }
}
