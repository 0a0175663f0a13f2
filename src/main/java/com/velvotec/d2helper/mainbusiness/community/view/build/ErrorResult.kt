/*
 * Error callback that ignores the exception it receives and shows a short toast with the localized
 * network-error message over the build activity.
 */
package com.velvotec.d2helper.mainbusiness.community.view.build

import android.widget.Toast

import com.velvotec.tmutils.TMLocalizedStringManager

import kotlin.jvm.functions.Function1

internal class ErrorResult(
    private val buildActivity: D2BuildActivity
): Function1<Exception?, Unit> {
    override fun invoke(e: Exception?) {
        Toast.makeText(buildActivity, TMLocalizedStringManager.shared().localizedString("networkError2"), Toast.LENGTH_SHORT).show()
    }
}
