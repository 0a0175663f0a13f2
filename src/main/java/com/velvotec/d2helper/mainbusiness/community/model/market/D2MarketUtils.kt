/*
 * Shows the market's short rules dialog and runs the caller's callback only when the user taps the
 * positive button.
 */
package com.velvotec.d2helper.mainbusiness.community.model.market

import android.app.AlertDialog
import android.content.Context
import com.velvotec.d2helper.R

class D2MarketUtils {
    companion object {
        fun presentMarketSimpleRules(context: Context, confirmBlock: () -> Unit) {
            AlertDialog.Builder(context, R.style.TMDialog).let {
                it.setTitle("交易区版规（精简版）")
                it.setMessage(
                        "1. 登记物品必须真实有效；\n" +
                                "2. 禁止以任何方式透露除战网外的联系方式，包括但不限于手机、VX、QQ；\n" +
                                "3. 游戏内等价物交易务必使用游戏内交易方式，交易风险自担；\n" +
                                "4. 涉及其他平台交易必须填写平台链接(闲鱼/DD373)，并全程使用平台完成交易，风险自担；\n" +
                                "5. D2助手不提倡游戏外货币交易，请理性游戏，享受健康生活!"
                )

                // The negative button and the cancel listener have empty handlers, so closing the
                // dialog any other way never calls confirmBlock.
                it.setPositiveButton("知道了") { _, _ -> confirmBlock() }
                it.setNegativeButton("取消") { _, _ -> }
                it.setOnCancelListener { }
                // show needs a context that can host a window, such as an Activity, and must run
                // on the main thread.
                it.create().show()
            }
        }
    }

}
