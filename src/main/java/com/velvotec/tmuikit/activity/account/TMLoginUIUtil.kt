/*
 * Shows the set-a-password suggestion dialog only while the shared flag in this singleton is
 * false. The positive button runs the caller's block or, when none is given, opens the profile
 * screen. The flag lives only in memory, so it starts false again in a new process.
 */
package com.velvotec.tmuikit.activity.account

import android.app.AlertDialog
import android.content.Context
import android.content.Intent

import com.velvotec.tmuikit.R

object TMLoginUIUtil {
    var hasShownNeedChangePsdTip = false

    /** Returns the tip shown, or null when it was shown before. */
    fun showNeedChangePsdTipIfNeed(context: Context, confirmBlock: (() -> Unit)?): AlertDialog? {
        if (hasShownNeedChangePsdTip) {
            return null
        }

        val builder = AlertDialog.Builder(context, R.style.TMDialog)
        builder.setTitle("设置密码")
        builder.setMessage("为了您的账号安全，建议您设置密码。")
        builder.setPositiveButton("去设置") { _, _ ->
            if (confirmBlock != null) {
                confirmBlock()
            }
            else {
                context.startActivity(Intent(context, TMMyProfileActivity::class.java))
            }
        }
        builder.setNegativeButton("以后再说") { _, _ ->
        }
        builder.setOnCancelListener {
        }
        val dialog = builder.create()
        dialog.show()
        // The flag is set right after show(), so it counts as shown whichever button is pressed
        // later.
        hasShownNeedChangePsdTip = true
        return dialog
    }
}
