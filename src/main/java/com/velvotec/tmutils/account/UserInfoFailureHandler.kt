/*
 * Reports a network IOException to the user-info fail callback with null code and description.
 */
package com.velvotec.tmutils.account

import java.io.IOException

private class UserInfoFailureHandler(
    private val fail: ((errorCode: String?, errorDesc: String?) -> Unit)?
) : (IOException) -> Unit {
    override fun invoke(it: IOException) {
        fail?.invoke(null, null)
    }
}
