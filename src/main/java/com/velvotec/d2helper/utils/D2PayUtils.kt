/*
 * Drives purchases through static helpers: hwPayInstance decides whether the HW pay route is
 * usable, aliPayBuy fetches a server order string and then runs the Alipay SDK, and
 * requestVerifyHWMember posts HW purchase data to the game API for checking. Callers treat a null
 * hwPayInstance as the signal to fall back to Alipay.
 */
package com.velvotec.d2helper.utils

import android.content.Context
import android.net.Uri
import androidx.appcompat.app.AppCompatActivity
import com.alipay.sdk.app.PayTask
import com.velvotec.tmutils.BuildConfig
import com.velvotec.tmutils.TMUtils
import com.velvotec.tmutils.account.UserInfo
import com.velvotec.tmutils.extension.tm_safeGet
import com.velvotec.tmutils.pay.TMAlipayUtils
import com.velvotec.tmutils.utils.TMHTTPClientManager
import com.velvotec.tmutils.utils.TMJsonUtils
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import unnamed.TMHWPayInterface
import unnamed.TMHWUtils

class D2PayUtils {

    companion object {
        /**
         * Returns the shared instance only if the build enables HW and the instance reports
         * hwEnabled for this context; a missing instance, or a false or null answer, gives null.
         */
        fun hwPayInstance(context: Context): TMHWPayInterface? = if (BuildConfig.ENABLE_HW && TMHWUtils.payInstance?.hwEnabled(context) == true) {
            TMHWUtils.payInstance
        } else {
            null
        }

        fun aliPayBuy(userInfo: UserInfo, productID: String, activity: AppCompatActivity, complete: (Boolean, String?, String?) -> Unit) {
            TMAlipayUtils.requestOrderString(userInfo, productID, { orderString, payID ->
                // PayTask blocks, so it runs off the main thread
                GlobalScope.launch {
                    val alipay = PayTask(activity)
                    val result = alipay.payV2(orderString, true)
                    // Success means only a resultStatus of exactly "9000". This callback runs on
                    // the coroutine's background thread, while the error path below runs on
                    // whatever thread requestOrderString uses to call it.
                    complete(
                        result["resultStatus"] == "9000",
                        payID,
                        result["memo"]
                    )
                }
            }, { error ->
                complete(false, null, error)
            })
        }

        private const val gameAPIHost = "https://api.example/"
        fun requestVerifyHWMember(content: String, sign: String, success: () -> Unit, fail: (msg: String?) -> Unit) {
            val builder =
                Uri.parse(gameAPIHost).buildUpon()
            builder.appendEncodedPath("account/hw-pay/verify-member")
            val params = hashMapOf(Pair("content", content), Pair("sign", sign))

            TMHTTPClientManager.shared().request(TMHTTPClientManager.RequestType.POST, builder.build().toString(), params, null,
                { response ->
                    val json = response.body?.string() ?: ""

                    val jsonObj = TMJsonUtils.safeBuildJsonObject(json)
                    // Only a state equal to "0" counts as verified. An empty or unparsable body
                    // leaves jsonObj null, which ends in fail with a null message.
                    if (jsonObj?.tm_safeGet("state") == "0") {
                        TMUtils.runBlockInMainThread {
                            success()
                        }
                    } else {
                        TMUtils.runBlockInMainThread {
                            fail(jsonObj?.tm_safeGet("msg") as? String)
                        }
                    }
                }, {
                    TMUtils.runBlockInMainThread {
                        fail(null)
                    }
                })
        }
    }
}
