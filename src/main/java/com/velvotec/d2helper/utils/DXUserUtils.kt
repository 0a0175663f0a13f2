/*
 * Answers account questions whose answer depends on which app is running: membership is read from
 * a different field for each app type, and the member purchase screen is chosen by app type and by
 * whether the HW pay route is available.
 */
package com.velvotec.d2helper.utils

import android.content.Context
import com.velvotec.d2helper.utils.pay.D2AliPayActivity
import com.velvotec.d2helper.utils.pay.D2HWPayActivity
import com.velvotec.d2helper.utils.pay.DXMemberAliPayActivity
import com.velvotec.d2helper.utils.pay.DXMemberHWPayActivity
import com.velvotec.tmutils.account.TMAccountDataUtils
import com.velvotec.tmutils.account.UserInfo

class DXUserUtils {
    companion object {
        fun queryString(): String? {
            val userInfo = TMAccountDataUtils.getLocalUserInfo() ?: return null

            // With tmId 42 and token abc this gives "tmid=42&tmtoken=abc"; the values are inserted
            // without URL encoding.
            return "tmid=${userInfo.tmId}&tmtoken=${userInfo.token}"
        }

        fun isMember(userInfo: UserInfo): Boolean {
            return when(D2VersionUtils.appType()) {
                D2VersionUtils.VersionType.D2Helper -> {
                    userInfo.isMember
                }
                D2VersionUtils.VersionType.DCore -> {
                    // A missing Member privilege makes this false.
                    userInfo.privileges[UserInfo.Privilege.PrivilegeType.Member]?.valid() == true
                }
            }
        }

        fun memberProductActivityClass(context: Context): Class<*> {
            val hwPayInstance = D2PayUtils.hwPayInstance(context)
            return when(D2VersionUtils.appType()) {
                D2VersionUtils.VersionType.D2Helper -> {
                    // Any non-null HW pay instance picks the HW screen; otherwise the Alipay one
                    // is used.
                    if (hwPayInstance != null) D2HWPayActivity::class.java else D2AliPayActivity::class.java
                }
                D2VersionUtils.VersionType.DCore -> {
                    if (hwPayInstance != null) DXMemberHWPayActivity::class.java else DXMemberAliPayActivity::class.java
                }
            }
        }
    }
}
