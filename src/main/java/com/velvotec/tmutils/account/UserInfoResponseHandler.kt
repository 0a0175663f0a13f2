/*
 * Parses a user-info response and calls success only when state is "0" and the data object has a
 * non-null tmId; all other cases reach the shared fail call at the end.
 */
package com.velvotec.tmutils.account

import com.velvotec.tmutils.extension.tm_safeGet
import com.velvotec.tmutils.extension.tm_safeGetString
import com.velvotec.tmutils.utils.TMJsonUtils
import okhttp3.Response
import org.json.JSONObject

private class UserInfoResponseHandler(
    private val success: ((userInfo: JSONObject, hasPsd: Boolean?) -> Unit)?,
    private val fail: ((errorCode: String?, errorDesc: String?) -> Unit)?
) : (Response) -> Unit {
    override fun invoke(it: Response) {
        val repStr = it.body?.string() ?: ""
        val json = TMJsonUtils.safeBuildJsonObject(repStr)

        if (json != null && json.tm_safeGet("state") == "0") {
            // 请求成功

            val data = json.optJSONObject("data")
            if (data != null && data.tm_safeGetString("tmId") != null) {
                var hasPsd: Boolean? = null
                // hasPsd comes from the top-level JSON, not from data; a missing or non-Boolean
                // value leaves it null.
                val psd = json.tm_safeGet("hasPsd")
                if (psd is Boolean) {
                    hasPsd = psd
                }
                success?.invoke(data, hasPsd)
                // Returning here keeps success and fail from both firing.
                return
            }
        }

        fail?.invoke(json?.tm_safeGet("state") as? String, json?.tm_safeGet("msg") as? String)
    }
}
