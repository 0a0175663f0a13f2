/*
 * Declares what an in-app payment module must provide. It starts a purchase, reads the result
 * Intent and reports it as an OrderStatus plus two strings, fetches purchase records as
 * PurchaseData lists, and consumes owned items. TMHWUtils loads an implementation by reflection.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.content.Intent

interface TMHWPayInterface {
    enum class OrderStatus {
        CANCEL, OWNED, FAILED, SUCCESS
    }

    class PurchaseData (
        val productId: String,
        val data: String,
        val signature: String,
        val purchaseToken: String
    )

    fun hwEnabled(context: Context): Boolean

    fun purchase(activity: Activity, priceType: Int, productId: String, payload: String, callBackCode: Int)

    fun handlePurchaseResultIntent(activity: Activity, intent: Intent, callBackSync: (OrderStatus, String, String) -> Unit)

    fun obtainPurchaseData(activity: Activity, productIds: Set<String>, priceType: Int, complete: (List<PurchaseData>) -> Unit)

    fun obtainOwnedAndConsume(activity: Activity, priceType: Int)

    fun consumeOwned(activity: Activity, token: String)
}
