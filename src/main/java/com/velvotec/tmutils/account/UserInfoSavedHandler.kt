/*
 * Handles fetched user info: writes the JSON string to local storage keyed by the user's token,
 * then reports success to complete on the main thread.
 */
package com.velvotec.tmutils.account

import com.velvotec.tmutils.TMUtils
import org.json.JSONObject

private class UserInfoSavedHandler(
    private val userInfo: UserInfo,
    private val complete: ((isSuccess: Boolean, desc: String) -> Unit)?
) : (JSONObject, Boolean?) -> Unit {
    override fun invoke(json: JSONObject, hasPsd: Boolean?) {
        // 保存用户信息
        TMAccountDataUtils.saveUserInfoToLocal(userInfo.token, json.toString())

        // 通知更新完成
        TMUtils.runBlockInMainThread {
            complete?.invoke(true, "更新成功")
        }
    }
}
