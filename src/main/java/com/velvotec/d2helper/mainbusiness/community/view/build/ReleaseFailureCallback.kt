/*
 * Handles a failed release by closing the loading dialog and showing the failure description as a
 * short toast.
 */
package com.velvotec.d2helper.mainbusiness.community.view.build

import android.widget.Toast
import com.velvotec.tmuikit.fragment.TMLoadingDialog

internal class ReleaseFailureCallback(
    private val owner: D2BuildActivity
) : (String?, String?) -> Unit {
    override fun invoke(code: String?, desc: String?) {
        TMLoadingDialog.dismiss()
        // A null description shows no toast, and the code is never read.
        desc?.let { Toast.makeText(owner, it, Toast.LENGTH_SHORT).show() }
    }
}
