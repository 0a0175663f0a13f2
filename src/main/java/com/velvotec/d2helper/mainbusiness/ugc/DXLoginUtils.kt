/*
 * Builds the intent for the login screen and shows the dialog that offers it when an action needs
 * a signed-in user. The dialog's confirm button starts that screen from the dialog's own context,
 * and its cancel button only dismisses it.
 */
package com.velvotec.d2helper.mainbusiness.ugc

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import com.velvotec.d2helper.R
import com.velvotec.tmutils.TMUtils

/**
 * The way into an account: the tip shown when an action needs a login, and the login screen.
 */
object DXLoginUtils {
    const val policyUrl = "https://cos.appmaker.example/d2/policy.html"

    fun launchIntent(context: Context?): Intent {
        // With no context, the intent is built on TMUtils.application.
        return Intent(context ?: TMUtils.application, DXLoginActivity::class.java)
    }

    fun launchLoginActivity(activity: Activity) {
        activity.startActivity(launchIntent(activity))
    }

    /** message null shows the plain request to log in. */
    fun showLoginTipDialog(context: Context?, message: String?) {
        // No context means no dialog and no error.
        val ctx = context ?: return
        AlertDialog.Builder(ctx, R.style.TMDialog)
            .setTitle("需要登录")
            .setMessage(message ?: "登录后才能继续，是否现在登录？")
            .setPositiveButton("登录") { _, _ -> ctx.startActivity(launchIntent(ctx)) }
            .setNegativeButton("取消", null)
            .show()
    }
}
