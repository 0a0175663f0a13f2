// Stand-in for Huawei Mobile Services (HMS Core account kit, app update and the hmf tasks API),
// which no package registry serves. Written for this project from the app's own callers, not from
// the SDK. No Huawei service exists here: every request fails or finds nothing.
package com.huawei.hms.support.account

import android.app.Activity
import android.content.Intent
import com.huawei.hmf.tasks.Task
import com.huawei.hms.support.account.request.AccountAuthParams
import com.huawei.hms.support.account.result.AuthAccount
import com.huawei.hms.support.account.service.AccountAuthService

object AccountAuthManager {
    /**
     * Ignores both arguments, where HMS builds a service for that activity and those params.
     */
    @JvmStatic
    fun getService(activity: Activity, params: AccountAuthParams): AccountAuthService = AccountAuthService()

    /** Always an unsuccessful task: there is no Huawei sign-in to return a result. */
    @JvmStatic
    fun parseAuthResultFromIntent(intent: Intent?): Task<AuthAccount> =
        Task.failed(Exception("HMS account service is not available"))
}
