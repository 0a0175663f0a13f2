/*
 * Compares the response's update_time with the local sign and calls the completion directly,
 * without posting to the main thread.
 */
package com.velvotec.d2helper.mainbusiness.item.model

import com.velvotec.tmutils.extension.tm_safeGet
import org.json.JSONObject

// 返回服务端的 update_time；与本地 sign 相同时返回 null
internal class SignUpdateCheck(
    private val localSign: String,
    private val completion: ((String?, Exception?) -> Unit)?,
    private val id: String
) : (JSONObject) -> Unit {

    override fun invoke(response: JSONObject) {
        val updateTime = response.tm_safeGet("update_time") as? String
        // A missing or non-string update_time also reaches the completion as (null, null), the
        // same result as a match.
        when {
            updateTime != null && updateTime == localSign -> completion?.invoke(null, null) // 不需要更新
            else -> completion?.invoke(updateTime, null)
        }
    }
}
