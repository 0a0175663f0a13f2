/*
 * Calls the optional single-argument fail callback with null on any IOException, ignoring the
 * exception.
 */
package com.velvotec.tmutils.account

import java.io.IOException

internal class DeleteUserSaveFailureHandler constructor(
    private val fail: ((String?) -> Unit)?
) : (IOException) -> Unit {

    override fun invoke(error: IOException) {
        fail?.invoke(null)
    }
}
