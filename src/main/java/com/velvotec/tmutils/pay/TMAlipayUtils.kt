/*
 * Requests payment data for a signed-in user from the game API: an order string with its trade id,
 * a membership verification for a trade and product, and a member check for a trade. Each method
 * builds a GET URL under gameAPIHost and sends the user's token and id as tm_token and tm_id
 * headers through the shared TMHTTPClientManager. It then reads a JSON reply whose state must be
 * the string "0". Results and failures go back through the optional success and fail callbacks,
 * each posted through TMUtils.runBlockInMainThread.
 */
package com.velvotec.tmutils.pay

import android.net.Uri
import com.velvotec.tmutils.TMUtils
import com.velvotec.tmutils.account.UserInfo
import com.velvotec.tmutils.extension.tm_safeGet
import com.velvotec.tmutils.extension.tm_safeGetString
import com.velvotec.tmutils.utils.TMHTTPClientManager
import com.velvotec.tmutils.utils.TMJsonUtils
import org.json.JSONObject

class TMAlipayUtils {
    companion object {
        /**
         * Base URL for every request here; each method appends its own path and query string to
         * it.
         */
        private const val gameAPIHost = "https://api.example/"

        fun requestOrderString(
            userInfo: UserInfo, productId: String, success: ((String, String)->Unit)?, fail: ((String?)->Unit)?
        ) {
            val uriBuilder = Uri.parse(gameAPIHost).buildUpon()
            // appendEncodedPath does not encode its argument, so productId and the query part go
            // into the URL exactly as written.
            uriBuilder.appendEncodedPath("account/pay/order?product_id=${productId}")

            // Auth headers come from the user's session; all three methods send the same pair.
            val headers: HashMap<String, String> = hashMapOf(
                Pair("tm_token", userInfo.token),
                Pair("tm_id", userInfo.tmId)
            )

            TMHTTPClientManager.shared().request(TMHTTPClientManager.RequestType.GET,
                uriBuilder.build().toString(), null, headers, fun(response) {
                    // A missing body becomes an empty string, so the parser is always given a
                    // String.
                    val resString: String = response.body?.string() ?: ""
                    val jsonResObj: JSONObject? = TMJsonUtils.safeBuildJsonObject(resString)

                    // Success needs a parsed object whose state is the string "0"; a non-JSON
                    // reply or any other state, such as "1", goes to fail.
                    if (jsonResObj === null || jsonResObj.tm_safeGet("state") != "0") {
                        TMUtils.runBlockInMainThread {
                            // The server's msg is passed on only when it is a String; otherwise,
                            // or when parsing failed, fail gets null.
                            fail?.invoke(jsonResObj?.let { it.tm_safeGet("msg") } as? String?)
                        }
                    } else {
                        val dataObj = jsonResObj.optJSONObject("data")
                        val orderString = dataObj?.let { it.tm_safeGetString("order") }
                        val transactionId = dataObj?.let { it.tm_safeGetString("trade_id") }
                        // Both fields must be present, so a reply with state "0" but no data,
                        // order or trade_id still ends in fail(null).
                        if (orderString === null || transactionId === null) {
                            TMUtils.runBlockInMainThread {
                                fail?.invoke(null)
                            }
                        } else {
                            TMUtils.runBlockInMainThread {
                                // The callback gets the order string first and the trade id
                                // second.
                                success?.invoke(orderString, transactionId)
                            }
                        }
                    }
                }, {
                    // This second lambda runs when the request produced no response; the caller
                    // then sees fail(null), with no message.
                    TMUtils.runBlockInMainThread {
                        fail?.invoke(null)
                    }
                }
            )
        }

        fun requestVerifyMember(
            userInfo: UserInfo, tradeId: String, productId: String, success: (()->Unit)?, fail: ((String?)->Unit)?
        ) {
            val uriBuilder = Uri.parse(gameAPIHost).buildUpon()
            // Both ids are inserted as written, trade_id before product_id.
            uriBuilder.appendEncodedPath("account/pay/verify-membership?trade_id=${tradeId}&product_id=${productId}")

            val headers: HashMap<String, String> = hashMapOf(
                Pair("tm_token", userInfo.token),
                Pair("tm_id", userInfo.tmId)
            )

            TMHTTPClientManager.shared().request(TMHTTPClientManager.RequestType.GET,
                uriBuilder.build().toString(), null, headers, fun(response) {
                    val resString: String = response.body?.string() ?: ""
                    val jsonResObj: JSONObject? = TMJsonUtils.safeBuildJsonObject(resString)

                    // This uses the same state check as requestOrderString, but success carries no
                    // data, since nothing in the reply beyond state and msg is read.
                    if (jsonResObj == null || jsonResObj.tm_safeGet("state") != "0") {
                        TMUtils.runBlockInMainThread {
                            fail?.invoke(jsonResObj?.let { it.tm_safeGet("msg") } as? String?)
                        }
                    } else {
                        TMUtils.runBlockInMainThread {
                            success?.invoke()
                        }
                    }
                }, {
                    TMUtils.runBlockInMainThread {
                        fail?.invoke(null)
                    }
                }
            )
        }

        /**
         * This checks by trade id alone; unlike requestVerifyMember, it sends no product id and
         * uses the account/check-member path.
         */
        fun requestCheckTMMember(
            userInfo: UserInfo, tradeId: String, success: (()->Unit)?, fail: ((String?)->Unit)?
        ) {
            val uriBuilder = Uri.parse(gameAPIHost).buildUpon()
            uriBuilder.appendEncodedPath("account/check-member?trade_id=${tradeId}")

            val headers: HashMap<String, String> = hashMapOf(
                Pair("tm_token", userInfo.token),
                Pair("tm_id", userInfo.tmId)
            )

            TMHTTPClientManager.shared().request(TMHTTPClientManager.RequestType.GET,
                uriBuilder.build().toString(), null, headers, fun(response) {
                    val resString: String = response.body?.string() ?: ""
                    val jsonResObj: JSONObject? = TMJsonUtils.safeBuildJsonObject(resString)

                    if (jsonResObj == null || jsonResObj.tm_safeGet("state") != "0") {
                        TMUtils.runBlockInMainThread {
                            fail?.invoke(jsonResObj?.let { it.tm_safeGet("msg") } as? String?)
                        }
                    } else {
                        TMUtils.runBlockInMainThread {
                            success?.invoke()
                        }
                    }
                }, {
                    TMUtils.runBlockInMainThread {
                        // As in the other methods, a request that produced no response reports
                        // fail(null).
                        fail?.invoke(null)
                    }
                }
            )
        }
    }
}
