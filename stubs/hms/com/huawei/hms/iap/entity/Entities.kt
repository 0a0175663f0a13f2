// Stand-in for Huawei Mobile Services (HMS Core account kit, app update and the hmf tasks API),
// which no package registry serves. Written for this project from the app's own callers, not from
// the SDK. No Huawei service exists here: every request fails or finds nothing.
package com.huawei.hms.iap.entity

import android.app.Activity
import org.json.JSONObject

object OrderStatusCode {
    const val ORDER_STATE_SUCCESS = 0
    const val ORDER_STATE_FAILED = -1
    const val ORDER_STATE_CANCEL = 60000
    const val ORDER_PRODUCT_OWNED = 60051
}

class PurchaseIntentReq {
    var productId: String? = null
    var priceType: Int = 0
    var developerPayload: String? = null
}

class Status internal constructor() {
    /**
     * Empty here, so no purchase screen opens and no result comes back, unlike HMS, which starts
     * the payment activity.
     */
    fun startResolutionForResult(activity: Activity, requestCode: Int) {}
}

class PurchaseIntentResult internal constructor(val status: Status)

class PurchaseResultInfo internal constructor(val returnCode: Int, val inAppPurchaseData: String?, val inAppDataSignature: String?)

class OwnedPurchasesReq {
    var priceType: Int = 0
}

class OwnedPurchasesResult internal constructor(val inAppPurchaseDataList: List<String>, val inAppSignature: List<String>)

/** Reads the purchase JSON as the IAP service writes it. */
class InAppPurchaseData(json: String) {
    private val obj = JSONObject(json)
    val productId: String get() = obj.optString("productId")
    val purchaseToken: String get() = obj.optString("purchaseToken")
}

class ConsumeOwnedPurchaseReq {
    var purchaseToken: String? = null
}

class ConsumeOwnedPurchaseResult internal constructor()
