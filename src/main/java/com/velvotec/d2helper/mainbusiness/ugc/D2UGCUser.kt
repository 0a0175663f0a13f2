/*
 * Serializable UGC user. Only tmId is required, and battlenetRegion defaults to null.
 */
package com.velvotec.d2helper.mainbusiness.ugc

import java.io.Serializable

public class D2UGCUser(
    public val tmId: String,
    public val avatarId: String?,
    public val nickName: String?,
    public val battleTag: String?,

    public val battlenetRegion: String? = null
) : Serializable
