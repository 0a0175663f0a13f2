/*
 * Sells one permanent membership through Huawei IAP. A tap needs a signed-in user, whose tmId goes
 * along as the payload. The payment result comes back to onActivityResult, which hands a fresh or
 * already-owned purchase to verify. verify checks it with the server and refreshes the local user
 * before reporting success.
 */
package com.velvotec.d2helper.utils.pay

import android.content.Intent
import com.velvotec.d2helper.mainbusiness.ugc.DXLoginUtils
import com.velvotec.d2helper.utils.D2PayUtils
import com.velvotec.tmuikit.fragment.TMLoadingDialog
import com.velvotec.tmutils.account.TMAccountDataUtils
import unnamed.TMHWPayInterface

/**
 * The D2Helper offer of D2AliPayActivity, paid through Huawei IAP (TMHWPayInterface): a permanent
 * membership, a non-consumable, so one already owned is verified again instead of bought.
 */
class D2HWPayActivity : D2AliPayActivity() {
    private val productId = "D2AD"

    /**
     * The option index is ignored: every button buys productId.
     */
    override fun onBuyButtonClick(index: Int) {
        val userInfo = TMAccountDataUtils.getLocalUserInfo() ?: run {
            DXLoginUtils.showLoginTipDialog(this, null)
            return
        }
        D2PayUtils.hwPayInstance(this)?.purchase(this, PRICE_TYPE_NON_CONSUMABLE, productId, userInfo.tmId, REQUEST_CODE)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val pay = D2PayUtils.hwPayInstance(this) ?: return
        // resultCode is not consulted; the outcome is read from the intent itself.
        if (requestCode != REQUEST_CODE || data == null) return
        pay.handlePurchaseResultIntent(this, data) { status, content, sign ->
            when (status) {
                TMHWPayInterface.OrderStatus.SUCCESS -> verify(content, sign)
                // For OWNED, the owned purchases of this price type are fetched, filtered to
                // productId, and the first one's data and signature are verified. An empty list,
                // which is also what a failed query yields, ends as a buy error.
                TMHWPayInterface.OrderStatus.OWNED -> pay.obtainPurchaseData(this, setOf(productId), PRICE_TYPE_NON_CONSUMABLE) { owned ->
                    owned.firstOrNull()?.let { verify(it.data, it.signature) } ?: handleBuyError("购买失败，有任何问题请联系客服")
                }
                TMHWPayInterface.OrderStatus.CANCEL -> handleBuyError("已取消购买")
                TMHWPayInterface.OrderStatus.FAILED -> handleBuyError("购买失败，有任何问题请联系客服")
            }
        }
    }

    private fun verify(content: String, sign: String) {
        // If the user is signed out by now, nothing is verified and no loading dialog is shown.
        val userInfo = TMAccountDataUtils.getLocalUserInfo() ?: return
        TMLoadingDialog.show(this, null)
        D2PayUtils.requestVerifyHWMember(content, sign, {
            // Success refreshes the stored user info so the new membership shows at once. Success
            // is reported only after that request answers, whatever its outcome.
            TMAccountDataUtils.requestUserInfoAndUpdateLocal(userInfo) { _, _ ->
                runOnUiThread { TMLoadingDialog.dismiss(); handleBuySuccess() }
            }
        }, {
            TMLoadingDialog.dismiss()
            handleBuyError(it ?: "购买失败，有任何问题请联系客服")
        })
    }

    companion object {
        private const val PRICE_TYPE_NON_CONSUMABLE = 1
        /**
         * Differs from DXMemberHWPayActivity's code, so each screen handles only its own payment
         * result.
         */
        private const val REQUEST_CODE = 4002
    }
}
