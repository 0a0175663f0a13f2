/*
 * Caches images as PNG files in folders under the app's files directory, and downloads them when a
 * file is missing. getLocalBitmap checks the disk first. On a miss it starts downloadAndSaveImage,
 * which hands the bitmap to the callback and writes it in a background coroutine. The callback can
 * run before that write finishes, so an immediate second lookup may still miss.
 */
package com.velvotec.tmutils.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory

import com.velvotec.tmutils.TMUtils

import java.io.File
import java.io.FileOutputStream

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class TMFileUtils {

    companion object {

        private fun getRootDirPath(): String? {
            return TMUtils.application?.applicationContext?.filesDir?.path
        }

        private fun dir(subPath: String): File? {
            return getRootDirPath()?.let {
                val file = File(it, subPath)
                if (!file.exists()) {
                    // mkdir creates only the last level, so a subPath whose parent is missing
                    // yields null.
                    if (file.mkdir()) {
                        file
                    } else {
                        null
                    }
                } else {
                    file
                }
            }
        }

        fun getLocalBitmap(subPath: String, fileName: String, url: String, downloadHandler: ((Bitmap?) -> Unit)?): Bitmap? {
            // On a cache miss this returns null at once; the bitmap, or null on failure, arrives
            // later through downloadHandler.
            return getLocalBitmap(subPath, fileName) ?: let {
                downloadAndSaveImage(url, subPath, fileName) { downloadHandler?.invoke(it) }
                null
            }
        }

        fun downloadAndSaveImage(url: String, subPath: String, name: String, completion: ((Bitmap?) -> Unit)?) {
            // This is captured before the request so the completion returns to the main thread
            // when the caller started there; otherwise it runs on the download callback's thread.
            val isMainThread = TMUtils.currentIsMainThread()
            TMHTTPClientManager.shared().downloadImage(url) {
                it?.let {
                    saveBitmap(it, subPath, name)
                }
                if (isMainThread) {
                    TMUtils.runBlockInMainThread {
                        completion?.invoke(it)
                    }
                } else {
                    completion?.invoke(it)
                }

            }
        }

        private fun saveBitmap(bitmap: Bitmap, subPath: String, fileName: String) {
            GlobalScope.launch {
                dir(subPath)?.let { folder ->
                    // Written under a temporary name and then renamed, so a row bound meanwhile
                    // never decodes a half-written file.
                    File(folder, "$fileName.part").let {
                        try {
                            FileOutputStream(it).run {
                                bitmap.compress(Bitmap.CompressFormat.PNG, 100, this)
                                flush()
                                close()
                            }
                            it.renameTo(File(folder, fileName))
                        } catch (e: Exception) {
                            // ignore
                        }
                    }
                }
            }
        }

        private fun getLocalBitmap(subPath: String, fileName: String): Bitmap? {
            val file = File(dir(subPath), fileName)
            if (file.exists()) {
                // decodeFile gives null when the file is not a decodable image.
                return BitmapFactory.decodeFile(file.path)
            }
            return null
        }

    }
}
