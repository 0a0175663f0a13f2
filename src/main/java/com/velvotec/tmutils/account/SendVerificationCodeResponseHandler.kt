/*
 * Parses the response body as a JSON object and calls the optional success callback when state is
 * the string "0". Otherwise it calls the required fail callback.
 */
package com.velvotec.tmutils.account

import com.velvotec.tmutils.extension.tm_safeGet
import com.velvotec.tmutils.utils.TMJsonUtils
import okhttp3.Response

internal class SendVerificationCodeResponseHandler constructor(
    private val success: (() -> Unit)?,
    private val fail: (String?) -> Unit
) : (Response) -> Unit {

    override fun invoke(response: Response) {
        val res = response.body?.string() ?: ""
        val resp = TMJsonUtils.safeBuildJsonObject(res)
        // the server reports success with state "0"
        if (resp?.tm_safeGet("state") == "0") {
            success?.invoke()
        } else {
            // Only msg is passed, as null when parsing fails or msg is not a String.
            fail(resp?.tm_safeGet("msg") as? String)
        }
    }
}
