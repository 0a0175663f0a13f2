/*
 * Reads the response body as text, parses it as a JSON object, and calls success when state equals
 * the string "0". Any other outcome calls fail with state and msg.
 */
package com.velvotec.tmutils.account

import com.velvotec.tmutils.extension.tm_safeGet
import com.velvotec.tmutils.utils.TMJsonUtils
import okhttp3.Response

internal class UpdateRemoteUserInfoResponseHandler constructor(
    private val success: (() -> Unit)?,
    private val fail: ((String?, String?) -> Unit)?
) : (Response) -> Unit {

    override fun invoke(response: Response) {
        // A missing body becomes an empty string before parsing.
        val res = response.body?.string() ?: ""
        val resp = TMJsonUtils.safeBuildJsonObject(res)
        // the server reports success with state "0"
        if (resp?.tm_safeGet("state") == "0") {
            success?.invoke()
        } else {
            // A null parse result gives fail two nulls, and a state or msg that is not a String
            // arrives as null.
            fail?.invoke(
                resp?.tm_safeGet("state") as? String,
                resp?.tm_safeGet("msg") as? String
            )
        }
    }
}
