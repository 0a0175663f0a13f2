// Stand-in for Huawei Mobile Services (HMS Core account kit, app update and the hmf tasks API),
// which no package registry serves. Written for this project from the app's own callers, not from
// the SDK. No Huawei service exists here: every request fails or finds nothing.
package com.huawei.hms.support.account.request

class AccountAuthParamsHelper {
    /**
     * No-op, whereas HMS records an ID-token request.
     */
    fun setIdToken(): AccountAuthParamsHelper = this
    fun setId(): AccountAuthParamsHelper = this
    fun createParams(): AccountAuthParams = AccountAuthParams()
}

class AccountAuthParams internal constructor()
