/*
 * Finds an optional payment implementation by reflection and sends membership-verification
 * requests to the game API. payInstance is built once, under a lock, on first access. If the class
 * is absent or cannot be constructed, it stays null, so callers must cope with no payment module.
 * requestVerifyMember POSTs the signed content together with the user's token and id. It reports
 * success on the main thread when the reply's state is "0". Otherwise it reports fail with the
 * server's msg, or fail with null on a request failure.
 */
package unnamed

import android.net.Uri
import com.velvotec.tmutils.TMUtils
import com.velvotec.tmutils.account.UserInfo
import com.velvotec.tmutils.extension.tm_safeGet
import com.velvotec.tmutils.utils.TMHTTPClientManager
import com.velvotec.tmutils.utils.TMJsonUtils

class TMHWUtils {

    companion object {
        private const val gameAPIHost = "https://api-host.example/"

        /**
         * A failed lookup is cached as null as well, so it is never retried.
         */
        val payInstance : TMHWPayInterface? by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            try {
                val clazz = Class.forName("com.velvotec.tmutils.pay.TMHWPay")
                // This needs a public no-argument constructor. A failed cast throws
                // ClassCastException, which the catch below also handles.
                clazz.getConstructor().newInstance() as TMHWPayInterface
            } catch (_: Exception){
                null
            }
        }

        fun requestVerifyMember(userInfo: UserInfo, content: String, sign: String, source: String = "anheihe", success: (() -> Unit)?, fail: ((String?) -> Unit)?) {
            val builder = Uri.parse(gameAPIHost).buildUpon()
            // The encoded path is appended after the host's trailing slash and is not re-encoded.
            builder.appendEncodedPath("account/hw-pay/verify-membership")

            // 公共参数
            val param1 = hashMapOf<String, Any>(
                "tm_token" to userInfo.token,
                "tm_id" to userInfo.tmId,
            )

            // 专用参数
            val param2 = hashMapOf<String, Any>(
                "content" to content,
                "sign" to sign,
                "source" to source,
            )

            // The request-specific map goes ahead of the token map. Swapping them puts each set in
            // the other's slot.
            TMHTTPClientManager.shared().request(
                TMHTTPClientManager.RequestType.POST,
                builder.build().toString(),
                param2,
                param1,
                {
                    // A missing body becomes an empty string. If that yields no JSON object, json
                    // is null and the else branch runs.
                    val body = it.body?.string() ?: ""
                    val json = TMJsonUtils.safeBuildJsonObject(body)
                    // The comparison is against the string "0", so a non-string value such as the
                    // number 0 does not count as success.
                    if (json?.tm_safeGet("state") == "0") {
                        TMUtils.runBlockInMainThread {
                            success?.invoke()
                        }
                    } else {
                        TMUtils.runBlockInMainThread {
                            // A msg that is absent or not a String reaches fail as null.
                            fail?.invoke(json?.tm_safeGet("msg") as? String)
                        }
                    }
                },
                {
                    // On a request failure, no server message is available, so fail gets null.
                    TMUtils.runBlockInMainThread {
                        fail?.invoke(null)
                    }
                }
            )
        }
    }
}
