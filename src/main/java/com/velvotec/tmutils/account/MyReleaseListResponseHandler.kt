/*
 * On state "0", each element of the data array is turned into a ReleaseBrief by
 * MyReleaseListItemHandler, and success receives them as an array. Otherwise fail gets the state
 * and msg fields, each as a String or null.
 */
package com.velvotec.tmutils.account

import com.velvotec.tmutils.extension.forEach
import com.velvotec.tmutils.extension.tm_safeGet
import com.velvotec.tmutils.utils.TMJsonUtils
import okhttp3.Response

internal class MyReleaseListResponseHandler constructor(
    private val success: ((Array<TMAccountDataUtils.ReleaseBrief>) -> Unit)?,
    private val fail: ((String?, String?) -> Unit)?
) : (Response) -> Unit {

    override fun invoke(response: Response) {
        val res = response.body?.string() ?: ""
        val resp = TMJsonUtils.safeBuildJsonObject(res)
        // the server reports success with state "0"
        if (resp?.tm_safeGet("state") == "0") {
            val data = resp?.optJSONArray("data")
            val list = ArrayList<TMAccountDataUtils.ReleaseBrief>()
            // Without a data array the loop is skipped, and success receives an empty array.
            data?.forEach(MyReleaseListItemHandler(list))
            success?.invoke(list.toTypedArray())
        } else {
            fail?.invoke(
                resp?.tm_safeGet("state") as? String,
                resp?.tm_safeGet("msg") as? String
            )
        }
    }
}
