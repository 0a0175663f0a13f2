/*
 * Reports a failed user-info update to complete on the main thread, using a default description
 * when none is given.
 */
package com.velvotec.tmutils.account

import com.velvotec.tmutils.TMUtils

private class UserInfoUpdateFailureHandler(
    private val complete: ((isSuccess: Boolean, desc: String) -> Unit)?
) : (String?, String?) -> Unit {
    override fun invoke(errorCode: String?, errorDesc: String?) {
        val desc = errorDesc ?: "网络开小差，请稍后重试"
        // A token error code also deletes the locally stored user info before reporting; both
        // branches pass the same values to complete.
        if (errorCode == TMAccountDataUtils.ErrorCode.TokenError.value) {
            // 登录已过期，清空用户信息
            TMAccountDataUtils.deleteUserInfoLocal()

            TMUtils.runBlockInMainThread {
                complete?.invoke(false, desc)
            }
        } else {
            TMUtils.runBlockInMainThread {
                complete?.invoke(false, desc)
            }
        }
    }
}
