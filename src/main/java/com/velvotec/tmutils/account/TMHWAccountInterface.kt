/*
 * Contract for a pluggable login: start sign-in with a request code, then read the token from the
 * result Intent.
 */
package com.velvotec.tmutils.account

import android.app.Activity
import android.content.Intent

interface TMHWAccountInterface {
    fun startHWLogin(activity: Activity, requestCode: Int, silenceComplete: (token: String) -> Unit)
    fun parseIdTokenFromIntent(intent: Intent): String?
}
