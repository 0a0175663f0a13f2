package com.velvotec.tmutils.account

/**
 * updateTime is a Long; its unit is not fixed by this class.
 */
class TMAccountUserSave(val id: String, val heroIndex: Int, val name: String, val updateTime: Long) {}
