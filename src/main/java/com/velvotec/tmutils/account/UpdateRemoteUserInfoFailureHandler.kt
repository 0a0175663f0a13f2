/*
 * Reports any IOException by calling the optional fail callback with both arguments null; the
 * exception is not passed on.
 */
package com.velvotec.tmutils.account

import java.io.IOException

internal class UpdateRemoteUserInfoFailureHandler constructor(
    private val fail: ((String?, String?) -> Unit)?
) : (IOException) -> Unit {

    override fun invoke(error: IOException) {
        fail?.invoke(null, null)
    }
}
