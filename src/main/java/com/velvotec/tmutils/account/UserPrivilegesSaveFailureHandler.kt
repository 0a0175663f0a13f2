/*
 * Forwards a privileges error code and description unchanged to the fail callback.
 */
package com.velvotec.tmutils.account

private class UserPrivilegesSaveFailureHandler(
    private val fail: ((errorCode: String?, errorDesc: String?) -> Unit)?
) : (String?, String?) -> Unit {
    override fun invoke(errorCode: String?, errorDesc: String?) {
        fail?.invoke(errorCode, errorDesc)
    }
}
