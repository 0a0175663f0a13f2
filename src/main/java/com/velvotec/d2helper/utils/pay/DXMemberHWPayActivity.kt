/*
 * Sells consumable memberships through Huawei IAP, one product per buy button. After payment the
 * server verifies the purchase data and signature. The owned purchase is then consumed, and the
 * user's privileges are fetched again before the screen reports success. A purchase that is still
 * owned gets consumed, and the user is asked to try again.
 */
package com.velvotec.d2helper.utils.pay

import android.content.Intent
import com.velvotec.d2helper.mainbusiness.ugc.DXLoginUtils
import com.velvotec.d2helper.utils.D2PayUtils
import com.velvotec.tmuikit.fragment.TMLoadingDialog
import com.velvotec.tmutils.account.TMAccountDataUtils
import com.velvotec.tmutils.account.UserInfo
import unnamed.TMHWPayInterface
import unnamed.TMHWUtils

/**
 * The DCore offer of DXMemberAliPayActivity, paid through Huawei IAP (TMHWPayInterface): the
 * memberships are consumables, so they can be bought again once consumed.
 */
class DXMemberHWPayActivity : DXMemberAliPayActivity() {
    /**
     * Indexed by the button index, so the order must match the parent's actions: index 1 buys
     * "DXADMSAL".
     */
    private val productIds = arrayOf("DXADMMAL", "DXADMSAL", "DXADMYAL")

    override fun onBuyButtonClick(index: Int) {
        val userInfo = TMAccountDataUtils.getLocalUserInfo() ?: run {
            DXLoginUtils.showLoginTipDialog(this, null)
            return
        }
        // An index past the end of the product list buys nothing.
        val productId = productIds.getOrNull(index) ?: return
        D2PayUtils.hwPayInstance(this)?.purchase(this, PRICE_TYPE_CONSUMABLE, productId, userInfo.tmId, REQUEST_CODE)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val pay = D2PayUtils.hwPayInstance(this) ?: return
        if (requestCode != REQUEST_CODE || data == null) return
        // If the user is signed out when the result arrives, the result is dropped without any
        // message.
        val userInfo = TMAccountDataUtils.getLocalUserInfo() ?: return
        pay.handlePurchaseResultIntent(this, data) { status, content, sign ->
            when (status) {
                TMHWPayInterface.OrderStatus.SUCCESS -> verify(pay, userInfo, content, sign)
                TMHWPayInterface.OrderStatus.CANCEL -> handleBuyError("已取消购买")
                TMHWPayInterface.OrderStatus.OWNED -> {
                    // An earlier purchase was paid but not consumed: consume it so it can be bought again.
                    pay.obtainOwnedAndConsume(this, PRICE_TYPE_CONSUMABLE)
                    handleBuyError("购买失败，请重试")
                }
                TMHWPayInterface.OrderStatus.FAILED -> handleBuyError("购买失败，有任何问题请联系客服")
            }
        }
    }

    private fun verify(pay: TMHWPayInterface, userInfo: UserInfo, content: String, sign: String) {
        TMLoadingDialog.show(this, null)
        // The consume call and the privilege refresh start together. The screen reports success
        // when the refresh answers, whichever way it answers. A failed verification leaves the
        // purchase unconsumed, so buying it again comes back as OWNED.
        TMHWUtils.requestVerifyMember(userInfo, content, sign, success = {
            pay.obtainOwnedAndConsume(this, PRICE_TYPE_CONSUMABLE)
            TMAccountDataUtils.requestUserPrivilegesAndSaveToLocal(userInfo, UserInfo.Privilege.Source.Anheihe,
                success = { runOnUiThread { TMLoadingDialog.dismiss(); handleBuySuccess() } },
                fail = { _, _ -> runOnUiThread { TMLoadingDialog.dismiss(); handleBuySuccess() } })
        }, fail = {
            TMLoadingDialog.dismiss()
            handleBuyError(it ?: "购买失败，有任何问题请联系客服")
        })
    }

    companion object {
        private const val PRICE_TYPE_CONSUMABLE = 0
        private const val REQUEST_CODE = 4001
    }
}
