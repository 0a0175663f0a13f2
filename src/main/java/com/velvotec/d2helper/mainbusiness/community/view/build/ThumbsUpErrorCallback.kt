/*
 * Shows a short toast when a thumbs-up request fails, using the given message.
 */
package com.velvotec.d2helper.mainbusiness.community.view.build

import android.widget.Toast
import com.velvotec.tmutils.TMLocalizedStringManager

internal class ThumbsUpErrorCallback(
    private val owner: D2BuildActivity
) : (String?) -> Unit {
    override fun invoke(message: String?) {
        Toast.makeText(
            owner,
            message ?: TMLocalizedStringManager.shared().localizedString("networkError2"),
            Toast.LENGTH_SHORT
        ).show()
    }
}
