/*
 * Builds resource URLs under iconURLHost and passes them, with a local folder and file name, to
 * TMFileUtils.getLocalBitmap, returning its result and forwarding the optional callback.
 */
package com.velvotec.d2helper.utils

import android.graphics.Bitmap
import com.velvotec.tmutils.utils.TMFileUtils
import com.velvotec.tmutils.utils.TMHTTPClientManager

class D2FileUtils {
    companion object {
        fun getLocalBitmap(subPath: String, fileName: String, downloadHandler: ((Bitmap?) -> Unit)?): Bitmap? {
            val url = "${TMHTTPClientManager.iconURLHost}resources/d2/${fileName}"
            return TMFileUtils.getLocalBitmap(subPath, "${fileName}", url, downloadHandler)
        }

        /**
         * Both the file name and the URL append ".png" to avatarId, and the folder is fixed to
         * "account". For id "7" the URL ends in resources/account/7.png.
         */
        fun getAccountBitmap(avatarId: String, downloadHandler: ((Bitmap?) -> Unit)?): Bitmap? {
            val url = "${TMHTTPClientManager.iconURLHost}resources/account/${avatarId}.png"
            return TMFileUtils.getLocalBitmap("account", "${avatarId}.png", url, downloadHandler)
        }
    }
}
