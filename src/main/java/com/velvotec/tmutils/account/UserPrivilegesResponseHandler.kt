/*
 * Parses a privileges response: state "0" passes the data array to success, anything else passes
 * state and msg to fail.
 */
package com.velvotec.tmutils.account

import com.velvotec.tmutils.extension.tm_safeGet
import com.velvotec.tmutils.utils.TMJsonUtils
import okhttp3.Response
import org.json.JSONArray

private class UserPrivilegesResponseHandler(
    private val success: ((privileges: JSONArray) -> Unit)?,
    private val fail: ((errorCode: String?, errorDesc: String?) -> Unit)?
) : (Response) -> Unit {
    override fun invoke(it: Response) {
        val repStr = it.body?.string() ?: ""
        val json = TMJsonUtils.safeBuildJsonObject(repStr)

        if (json != null && json.tm_safeGet("state") == "0") {
            // 请求成功
            val data: JSONArray = json.tm_safeGet("data") as? JSONArray ?: JSONArray("[]")
            success?.invoke(data)
        } else {
            // A null JSON object gives null for both values.
            fail?.invoke(json?.tm_safeGet("state") as? String, json?.tm_safeGet("msg") as? String)
        }
    }
}
