/*
 * Immutable user profile keeping its raw JSON, plus a mutable privilege map keyed by type; each
 * Privilege judges validity against the clock and formats its expiry.
 */
package com.velvotec.tmutils.account

import com.velvotec.tmutils.TMDateUtils
import com.velvotec.tmutils.extension.TMEnumBase

open class UserInfo(
    val token: String,
    val tmId: String,
    val phone: String?,
    val email: String?,
    val nickName: String?,
    val avatarId: String?,
    val verified: Int,
    val createTime: String?,
    val battleTag: String?,
    val battleNetRegion: String?,
    val battleNetVerified: Int,
    val isMember: Boolean,
    val rawJsonString: String
) {
    class Privilege(
        val type: PrivilegeType,
        val startTime: Long,
        val endTime: Long?,
    ) {
        enum class PrivilegeType(override val rawValue: String): TMEnumBase<String> {
            Member("member")
        }

        enum class Source(override val rawValue: String): TMEnumBase<String> {
            Anheihe("anheihe")
        }

        fun valid(): Boolean {
            // A null endTime means the privilege never expires.
            if (endTime == null) { return true }
            // endTime is in seconds: 1_700_000_000_000 ms becomes 1_700_000_000, valid while below
            // endTime.
            return (System.currentTimeMillis() / 1000) < endTime
        }

        fun expiredDisplayString(): String {
            if (endTime != null) {
                return TMDateUtils.timeIntervalToDisplay(endTime, "yyyy-MM-dd")
            }else {
                // Fixed label shown when there is no end time.
                return "永久"
            }
        }
    }

    // MARK: Privilege
    var privileges: Map<Privilege.PrivilegeType, Privilege> = mapOf()
}
