/*
 * Shows a membership payment screen with a single Alipay purchase option. config supplies the
 * title, icon, feature list and price button. A button press runs a chain of callbacks: it
 * requires a stored local user, creates an Alipay order through D2PayUtils, and passes the order
 * string to TMAlipayUtils for payment. After a successful payment it refreshes the user's info and
 * then reports success; failures go to handleBuyError.
 */
package com.velvotec.d2helper.utils.pay

import androidx.core.content.res.ResourcesCompat
import com.velvotec.d2helper.R
import com.velvotec.d2helper.mainbusiness.ugc.DXLoginUtils
import com.velvotec.d2helper.utils.D2PayUtils
import com.velvotec.tmuikit.fragment.TMLoadingDialog
import com.velvotec.tmutils.TMUtils
import com.velvotec.tmutils.account.TMAccountDataUtils
import com.velvotec.tmutils.pay.TMAlipayUtils

open class D2AliPayActivity : D2PayActivity() {

    override val config: Config? get() {
        // If the logo drawable cannot be loaded, config is null.
        val backgroundDrawable = ResourcesCompat.getDrawable(resources, R.drawable.vip_pay_logo, null) ?: return null
        val content = ("✓  加入配装社区，探索最全面的玩法\n"
                + "✓  解锁数据云端保存，避免丢失\n"
                + "✓  永久无广告")
        return Config(
            title = "加入D2助手会员！",
            icon = backgroundDrawable,
            description = content,
            actions = arrayOf("¥ 6.00 永久会员（安卓版）")
        )
    }

    /**
     * index is not read, so every button buys the same product.
     */
    override fun onBuyButtonClick(index: Int) {
        //自动创建订单前的校验
        val localUserInfo = TMAccountDataUtils.getLocalUserInfo()
        // Without a local user no order is created; a login prompt is shown instead.
        if (localUserInfo == null) {
            DXLoginUtils.showLoginTipDialog(this, null)
            return
        }
        D2PayUtils.aliPayBuy(localUserInfo, "D2AD", this) { createOrderSuccess, aliOrderString, createErrorMessage ->
            //创建支付宝订单成功
            if (createOrderSuccess && aliOrderString != null) {
                TMAlipayUtils.requestCheckTMMember(localUserInfo, aliOrderString, {
                    //支付成功，获取用户信息
                    TMLoadingDialog.show(this@D2AliPayActivity, null)
                    // Success is reported once this refresh callback returns, whatever its result.
                    TMAccountDataUtils.requestUserInfoAndUpdateLocal(localUserInfo) { fetchUserInfoSuccess, fetchUserInfoErrorMessage ->
                        TMUtils.runBlockInMainThread {
                            TMLoadingDialog.dismiss()
                            handleBuySuccess()
                        }
                    }
                }, {
                    handleBuyError(it ?: "购买失败，有任何问题请联系客服")
                })
            } else {
                // The order callback may arrive off the main thread, so the error is shown from
                // the main thread.
                TMUtils.runBlockInMainThread {
                    handleBuyError(createErrorMessage ?: "购买失败，有任何问题请联系客服")
                }
            }
        }
    }

}
