/*
 * Wraps the Huawei IAP client for the app's payment screens. purchase opens the payment screen,
 * and the activity hands that screen's result to handlePurchaseResultIntent. obtainPurchaseData
 * lists owned purchases for given products, so an OWNED result can still be verified.
 * obtainOwnedAndConsume and consumeOwned clear owned consumables so they can be bought again.
 * Every call gets a fresh IapClient for the activity, so no state is kept between calls.
 */
package com.velvotec.tmutils.pay

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.widget.Toast
import com.huawei.hms.api.ConnectionResult
import com.huawei.hms.api.HuaweiApiAvailability
import com.huawei.hms.iap.Iap
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq
import com.huawei.hms.iap.entity.InAppPurchaseData
import com.huawei.hms.iap.entity.OrderStatusCode
import com.huawei.hms.iap.entity.OwnedPurchasesReq
import com.huawei.hms.iap.entity.PurchaseIntentReq
import unnamed.TMHWPayInterface

/**
 * Huawei in-app purchases, loaded by reflection from TMHWUtils.payInstance (like TMHWService and
 * TMHWAccount beside it).
 */
class TMHWPay : TMHWPayInterface {

    /**
     * True only when HMS Core reports ConnectionResult.SUCCESS on this device; missing or outdated
     * services give false.
     */
    override fun hwEnabled(context: Context): Boolean =
        HuaweiApiAvailability.getInstance().isHuaweiMobileServicesAvailable(context) == ConnectionResult.SUCCESS

    /** The payment screen's result comes back to the activity's onActivityResult with callBackCode. */
    override fun purchase(activity: Activity, priceType: Int, productId: String, payload: String, callBackCode: Int) {
        val req = PurchaseIntentReq().apply {
            this.productId = productId
            this.priceType = priceType
            // Callers pass the user's tmId here, and the store returns the payload inside the
            // purchase data.
            developerPayload = payload
        }
        Iap.getIapClient(activity).createPurchaseIntent(req).addOnSuccessListener { result ->
            result?.status?.startResolutionForResult(activity, callBackCode)
        }.addOnFailureListener {
            // Failures only show a toast; onActivityResult never hears of them.
            Toast.makeText(activity, it.message, Toast.LENGTH_SHORT).show()
        }
    }

    override fun handlePurchaseResultIntent(activity: Activity, intent: Intent, callBackSync: (TMHWPayInterface.OrderStatus, String, String) -> Unit) {
        val info = Iap.getIapClient(activity).parsePurchaseResultInfoFromIntent(intent)
        val status = when (info.returnCode) {
            OrderStatusCode.ORDER_STATE_SUCCESS -> TMHWPayInterface.OrderStatus.SUCCESS
            OrderStatusCode.ORDER_STATE_CANCEL -> TMHWPayInterface.OrderStatus.CANCEL
            OrderStatusCode.ORDER_PRODUCT_OWNED -> TMHWPayInterface.OrderStatus.OWNED
            else -> TMHWPayInterface.OrderStatus.FAILED
        }
        // Missing data or a missing signature arrives as an empty string, never as null.
        callBackSync(status, info.inAppPurchaseData ?: "", info.inAppDataSignature ?: "")
    }

    override fun obtainPurchaseData(activity: Activity, productIds: Set<String>, priceType: Int, complete: (List<TMHWPayInterface.PurchaseData>) -> Unit) {
        val req = OwnedPurchasesReq().apply { this.priceType = priceType }
        Iap.getIapClient(activity).obtainOwnedPurchases(req).addOnSuccessListener { result ->
            val list = ArrayList<TMHWPayInterface.PurchaseData>()
            result?.inAppPurchaseDataList?.forEachIndexed { i, data ->
                val purchase = InAppPurchaseData(data)
                if (purchase.productId in productIds) {
                    // The data and signature lists run in parallel, so the signature for data i is
                    // inAppSignature[i].
                    list.add(TMHWPayInterface.PurchaseData(purchase.productId, data, result.inAppSignature[i], purchase.purchaseToken))
                }
            }
            complete(list)
        }.addOnFailureListener {
            // A failed query looks the same as owning nothing.
            complete(emptyList())
        }
    }

    override fun obtainOwnedAndConsume(activity: Activity, priceType: Int) {
        val req = OwnedPurchasesReq().apply { this.priceType = priceType }
        Iap.getIapClient(activity).obtainOwnedPurchases(req).addOnSuccessListener { result ->
            result?.inAppPurchaseDataList?.forEach { consumeOwned(activity, InAppPurchaseData(it).purchaseToken) }
        }
    }

    override fun consumeOwned(activity: Activity, token: String) {
        val req = ConsumeOwnedPurchaseReq().apply { purchaseToken = token }
        // The result of the consume is not observed.
        Iap.getIapClient(activity).consumeOwnedPurchase(req)
    }
}
