// Stand-in for Huawei Mobile Services (HMS Core account kit, app update and the hmf tasks API),
// which no package registry serves. Written for this project from the app's own callers, not from
// the SDK. No Huawei service exists here: every request fails or finds nothing.
package com.huawei.hms.support.account.service

import android.content.Intent
import com.huawei.hmf.tasks.Task
import com.huawei.hms.support.account.result.AuthAccount

/**
 * Its signInIntent opens no screen, while the HMS one starts Huawei sign-in.
 */
class AccountAuthService internal constructor() {
    /** Always fails, so the failure listener runs. */
    fun silentSignIn(): Task<AuthAccount> = Task.failed(Exception("HMS account service is not available"))

    /** A plain Intent with no target. */
    val signInIntent: Intent get() = Intent()
}
