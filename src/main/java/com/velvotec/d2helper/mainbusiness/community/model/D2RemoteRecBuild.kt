/*
 * Holds one recommended build fetched remotely, with its counters.
 */
package com.velvotec.d2helper.mainbusiness.community.model

import com.velvotec.d2helper.utils.D2VersionUtils

class D2RemoteRecBuild(
    val id: Int,
    val heroIndex: Int,
    val name: String,
    val author: String,
    val updateString: String,
    var thumbsUp: Int,
    var isThumbsUp: Boolean,
    val hot: Int,
    val comment: Int
) {

    companion object {
        /**
         * Recomputed on each access from D2VersionUtils.appType(). The when has no else, so it
         * must cover every VersionType. For example, index 1 gives "pal" under D2Helper and
         * "d2core_pal" under DCore.
         */
        val heroIcons: Array<String>
            get() {
                return when (D2VersionUtils.appType()) {
                    D2VersionUtils.VersionType.D2Helper -> arrayOf(
                        "sor",
                        "pal",
                        "nec",
                        "asn",
                        "ama",
                        "bar",
                        "dru",
                        "war"
                    )
                    D2VersionUtils.VersionType.DCore -> arrayOf(
                        "d2core_sor",
                        "d2core_pal",
                        "d2core_nec",
                        "d2core_asn",
                        "d2core_ama",
                        "d2core_bar",
                        "d2core_dru",
                        "d2core_war"
                    )
                }
            }

        /**
         * Has eight entries, the same count and order as heroIcons, so one index picks a matching
         * icon and name.
         */
        val heroNames: Array<String> = arrayOf("法师", "圣骑士", "死灵法师", "刺客", "亚马逊", "野蛮人", "德鲁伊", "术士")
    }
}
