// Stand-in for Huawei Mobile Services (HMS Core account kit, app update and the hmf tasks API),
// which no package registry serves. Written for this project from the app's own callers, not from
// the SDK. No Huawei service exists here: every request fails or finds nothing.
package com.huawei.hms.api

import android.content.Context

object ConnectionResult {
    const val SUCCESS = 0
    const val SERVICE_MISSING = 1
}

/**
 * The availability check ignores its context; the real one inspects the installed HMS Core.
 */
class HuaweiApiAvailability private constructor() {
    /** HMS Core is never installed here. */
    fun isHuaweiMobileServicesAvailable(context: Context): Int = ConnectionResult.SERVICE_MISSING

    companion object {
        private val instance = HuaweiApiAvailability()
        @JvmStatic
        fun getInstance(): HuaweiApiAvailability = instance
    }
}
