/*
 * Saves the fetched privileges array locally, reads it back as a map keyed by privilege type, and
 * passes a mutable copy to success.
 */
package com.velvotec.tmutils.account

import org.json.JSONArray

private class UserPrivilegesSavedHandler(
    private val success: ((privileges: MutableMap<UserInfo.Privilege.PrivilegeType, UserInfo.Privilege>) -> Unit)?
) : (JSONArray) -> Unit {
    override fun invoke(privilegesArray: JSONArray) {
        TMAccountDataUtils.saveUserPrivilegesToLocalSync(privilegesArray)
        val privileges = TMAccountDataUtils.getUserPrivilegesFromLocalSync()
        success?.invoke(privileges.toMutableMap())
    }
}
