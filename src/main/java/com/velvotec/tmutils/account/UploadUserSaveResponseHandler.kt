/*
 * Reads the response body as JSON and calls success only when its state equals the string "0",
 * otherwise fail.
 */
package com.velvotec.tmutils.account

import com.velvotec.tmutils.extension.tm_safeGet
import com.velvotec.tmutils.utils.TMJsonUtils
import okhttp3.Response

private class UploadUserSaveResponseHandler(
    private val success: (() -> Unit)?,
    private val fail: ((errorDesc: String?) -> Unit)?
) : Function1<Response, Unit> {
    override fun invoke(it: Response) {
        val repStr = it.body?.string() ?: ""
        val json = TMJsonUtils.safeBuildJsonObject(repStr)

        if (json?.tm_safeGet("state") == "0") {
            success?.invoke()
        } else {
            // A null JSON object or a non-string msg gives a null description.
            fail?.invoke(json?.tm_safeGet("msg") as? String)
        }
    }
}
