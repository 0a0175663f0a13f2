/*
 * Parses a user-save response, calling success with the data object when state is "0", otherwise
 * fail with the msg field.
 */
package com.velvotec.tmutils.account

import com.velvotec.tmutils.extension.tm_safeGet
import com.velvotec.tmutils.utils.TMJsonUtils
import okhttp3.Response
import org.json.JSONObject

private class UserSaveResponseHandler(
    private val success: ((userInfo: JSONObject) -> Unit)?,
    private val fail: ((errorDesc: String?) -> Unit)?
) : Function1<Response, Unit> {
    override fun invoke(it: Response) {
        val repStr = it.body?.string() ?: ""
        val json = TMJsonUtils.safeBuildJsonObject(repStr)

        if (json != null && json.tm_safeGet("state") == "0") {
            // 请求成功
            val data = json.optJSONObject("data")
            // Missing or non-object data is replaced by an empty JSONObject, so success never gets
            // null.
            success?.invoke(data ?: JSONObject("{}"))
        } else {
            fail?.invoke(json?.tm_safeGet("msg") as? String)
        }
    }
}
