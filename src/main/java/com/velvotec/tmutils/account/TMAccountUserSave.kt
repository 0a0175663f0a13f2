package com.velvotec.tmutils.account

/**
 * updateTime is a Long; its unit is not fixed by this class.
 */
class TMAccountUserSave(val id: String, val heroIndex: Int, val name: String, val updateTime: Long) {
    /** A row of the cloud save list as the server sends it; the list shows its creation time. */
    constructor(
        id: String, heroIndex: Int, uid: Int, name: String, permission: Int, deleted: Boolean, createTime: Long,
        valid: Long, originDown: Int, string: String, hot: Int, comment: Int, thumbsUp: Int
    ) : this(id, heroIndex, name, createTime)
}
