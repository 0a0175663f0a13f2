// Stand-in for the Alipay payment SDK (com.alipay.sdk), which no package registry serves.
// Written for this project from the app's own caller, not from the SDK. It never takes payment.
package com.alipay.sdk.app

import android.app.Activity

/**
 * The activity is never used; the real PayTask shows Alipay's payment page from it.
 */
class PayTask(private val activity: Activity) {

    /**
     * Answers "not paid" (resultStatus "6001", memo "cancelled"), or [testResult] when a test
     * has set it. The app never sets [testResult], so it cannot reach a paid answer.
     */
    fun payV2(orderInfo: String, showPayLoading: Boolean): Map<String, String> =
        testResult ?: mapOf("resultStatus" to "6001", "memo" to "cancelled")

    companion object {
        /** For tests only: the answer every payV2 call gives while set. */
        @JvmStatic
        @Volatile
        var testResult: Map<String, String>? = null
    }
}
