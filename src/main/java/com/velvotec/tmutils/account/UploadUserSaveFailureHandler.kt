/*
 * Maps a network IOException to the upload-save fail callback, passing no error description.
 */
package com.velvotec.tmutils.account

import java.io.IOException

private class UploadUserSaveFailureHandler(
    private val fail: ((errorDesc: String?) -> Unit)?
) : Function1<IOException, Unit> {
    override fun invoke(it: IOException) {
        fail?.invoke(null)
    }
}
