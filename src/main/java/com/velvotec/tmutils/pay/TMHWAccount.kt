/*
 * Gets an HMS account ID token, trying silent sign-in before the interactive sign-in activity. A
 * silent token goes straight to the callback; otherwise the sign-in screen starts under the
 * caller's requestCode, and the caller must pass the result Intent to parseIdTokenFromIntent to
 * read the token.
 */
package com.velvotec.tmutils.pay

import android.app.Activity
import android.content.Intent

import com.huawei.hms.support.account.AccountAuthManager
import com.huawei.hms.support.account.request.AccountAuthParamsHelper
import com.velvotec.tmutils.account.TMHWAccountInterface

class TMHWAccount : TMHWAccountInterface {

    override fun startHWLogin(activity: Activity, requestCode: Int, silenceComplete: (String) -> Unit) {
        val authService = AccountAuthManager.getService(activity, AccountAuthParamsHelper().setIdToken().setId().createParams())
        val authInfoTask = authService.silentSignIn()
        // A successful silent sign-in with a null account or token calls nothing and starts no
        // sign-in screen.
        authInfoTask.addOnSuccessListener { authAccount ->
            authAccount?.idToken?.let { silenceComplete(it) }
        }.addOnFailureListener {
            // Silent sign-in failed, fall back to the interactive sign-in screen
            authService.signInIntent.let { intent ->
                intent.putExtra("intent.extra.isfullscreen", true)
                activity.startActivityForResult(intent, requestCode)
            }
        }
    }

    override fun parseIdTokenFromIntent(intent: Intent): String? {
        return AccountAuthManager.parseAuthResultFromIntent(intent).let {
            if (it.isSuccessful) {
                it.result?.idToken
            } else null
        }
    }

}
