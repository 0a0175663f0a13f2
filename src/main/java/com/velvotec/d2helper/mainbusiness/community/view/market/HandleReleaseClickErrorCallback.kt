/*
 * Handles a failed release request: dismisses the loading dialog, reports failure through
 * complete(false), and then informs the user.
 */
package com.velvotec.d2helper.mainbusiness.community.view.market

import android.content.Context
import android.widget.Toast
import com.velvotec.tmuikit.fragment.TMLoadingDialog
import com.velvotec.tmutils.TMLocalizedStringManager

internal class HandleReleaseClickErrorCallback(
    private val complete: (Boolean) -> Unit,
    private val fragment: D2MarketRecordReleaseFragment,
    private val context: Context,
) : Function2<String?, String?, Unit> {
    override fun invoke(p1: String?, p2: String?) {
        TMLoadingDialog.dismiss()
        complete(false)
        // Code "2007" shows the fragment's count-limit tip. Any other code toasts the message p2,
        // or a localized network error when p2 is null.
        if (p1 == "2007") {
            fragment.showCountMaxTips()
        } else {
            Toast.makeText(context, p2 ?: TMLocalizedStringManager.shared().localizedString("networkError2"), Toast.LENGTH_SHORT).show()
        }
    }
}
