// Stand-in for Huawei Mobile Services (HMS Core account kit, app update and the hmf tasks API),
// which no package registry serves. Written for this project from the app's own callers, not from
// the SDK. No Huawei service exists here: every request fails or finds nothing.
package com.huawei.hms.iap

import android.content.Context
import android.content.Intent
import com.huawei.hmf.tasks.Task
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult
import com.huawei.hms.iap.entity.OrderStatusCode
import com.huawei.hms.iap.entity.OwnedPurchasesReq
import com.huawei.hms.iap.entity.OwnedPurchasesResult
import com.huawei.hms.iap.entity.PurchaseIntentReq
import com.huawei.hms.iap.entity.PurchaseIntentResult
import com.huawei.hms.iap.entity.PurchaseResultInfo

/**
 * The context is ignored and each call makes a new client; the HMS client uses the context to
 * reach the IAP service.
 */
object Iap {
    @JvmStatic
    fun getIapClient(context: Context): IapClient = IapClient()
}

/** In-app purchases (IAP): nothing is ever bought or owned. */
class IapClient internal constructor() {
    /** Always fails: there is no payment service to open. */
    fun createPurchaseIntent(req: PurchaseIntentReq): Task<PurchaseIntentResult> =
        Task.failed(Exception("HMS IAP is not available"))

    /** Every result is unpaid (a failure code, no purchase data). */
    fun parsePurchaseResultInfoFromIntent(intent: Intent?): PurchaseResultInfo =
        PurchaseResultInfo(OrderStatusCode.ORDER_STATE_FAILED, null, null)

    /** Nothing is owned. */
    fun obtainOwnedPurchases(req: OwnedPurchasesReq): Task<OwnedPurchasesResult> =
        Task.succeeded(OwnedPurchasesResult(emptyList(), emptyList()))

    /** There is nothing to consume. */
    fun consumeOwnedPurchase(req: ConsumeOwnedPurchaseReq): Task<ConsumeOwnedPurchaseResult> =
        Task.failed(Exception("HMS IAP is not available"))
}
