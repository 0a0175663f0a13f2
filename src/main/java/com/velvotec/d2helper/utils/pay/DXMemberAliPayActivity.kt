/*
 * Shows a membership purchase screen with three priced options and runs an Alipay purchase for the
 * one chosen. The config getter supplies the title, benefit text, logo and button labels, and the
 * index of the pressed label picks a product id. A purchase needs a locally stored user. Once
 * payment returns a trade number, the membership is verified with it, then user privileges are
 * refreshed, and only then is success reported; a loading dialog covers the verify and refresh
 * steps.
 */
package com.velvotec.d2helper.utils.pay

import androidx.core.content.res.ResourcesCompat

import com.velvotec.d2helper.BuildConfig
import com.velvotec.d2helper.R
import com.velvotec.d2helper.mainbusiness.ugc.DXLoginUtils
import com.velvotec.d2helper.utils.D2PayUtils
import com.velvotec.tmutils.TMUtils
import com.velvotec.tmutils.account.TMAccountDataUtils
import com.velvotec.tmutils.account.UserInfo
import com.velvotec.tmutils.pay.TMAlipayUtils
import com.velvotec.tmuikit.fragment.TMLoadingDialog

open class DXMemberAliPayActivity : D2PayActivity() {

    override val config: Config?
        get() {
            // If the logo drawable can't be loaded, config is null rather than a config without an
            // icon.
            val logo = ResourcesCompat.getDrawable(resources, R.drawable.vip_pay_logo, null)
                ?: return null
            return Config(
                title = "加入暗黑核会员！",
                description = """
                    ✓  加入配装社区，探索最全面的玩法
                    ✓  解锁数据云端保存，避免丢失
                    ✓  永久无广告
                    ✓  在庇护之地永久留名！
                """.trimIndent(),
                icon = logo,
                actions = arrayOf(
                    "¥ 3.00\n30天",
                    "¥ 6.00\n90天",
                    "¥ 18.00\n365天"
                )
            )
        }

    override fun onBuyButtonClick(index: Int) {
        // With no local user, the login tip is shown and no purchase starts.
        val userInfo = TMAccountDataUtils.getLocalUserInfo() ?: run {
            DXLoginUtils.showLoginTipDialog(this, null)
            return
        }
        // Any index outside 0..2 returns without buying.
        val productId = when (index) {
            0 -> "DXADMMAL"
            1 -> "DXADMSAL"
            2 -> "DXADMYAL"
            else -> return
        }
        // With IS_COMPANY_CONC set, "DXADMMAL" becomes "DXADMMAL_CG"; this same id goes to both
        // payment and verification.
        val fullProductId = if (BuildConfig.IS_COMPANY_CONC) "${productId}_CG" else productId
        D2PayUtils.aliPayBuy(userInfo, fullProductId, this) { isSuccess, tradeNo, error ->
            if (!isSuccess || tradeNo == null) {
                // A failed payment or a missing trade number ends here with the given error, or a
                // default message, before any verification.
                TMUtils.runBlockInMainThread {
                    handleBuyError(error ?: "购买失败，有任何问题请联系客服")
                }
                return@aliPayBuy
            }
            // The dialog is shown on the main thread because this callback may run elsewhere; it
            // is dismissed in the privilege callbacks and on a failed verify.
            TMUtils.runBlockInMainThread { TMLoadingDialog.show(this, null) }
            TMAlipayUtils.requestVerifyMember(userInfo, tradeNo, fullProductId, success = {
                TMAccountDataUtils.requestUserPrivilegesAndSaveToLocal(userInfo,
                    UserInfo.Privilege.Source.Anheihe,
                    success = {
                        TMUtils.runBlockInMainThread {
                            TMLoadingDialog.dismiss()
                            handleBuySuccess()
                        }
                    },
                    fail = { _, _ ->
                        TMUtils.runBlockInMainThread {
                            // A failed privilege refresh still reports success, so the outcome
                            // rests on the verify step alone.
                            TMLoadingDialog.dismiss()
                            handleBuySuccess()
                        }
                    })
            }, fail = {
                TMLoadingDialog.dismiss()
                handleBuyError(it ?: "购买失败，有任何问题请联系客服")
            })
        }
    }
}
