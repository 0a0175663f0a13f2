/*
 * Shrinks a bitmap so its longer side is at most 800 pixels, keeping the aspect ratio. It then
 * JPEG-encodes the result and decodes those bytes back, so the caller gets both the encoded data
 * and a bitmap that shows the compression loss.
 */
package com.velvotec.tmutils.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.ByteArrayOutputStream

/**
 * 压缩图片
 */
fun Bitmap.tm_compressToByteArray(quality: Int = 10): Pair<Bitmap, ByteArray>? {
    val maxSize = 800

    var bitmap: Bitmap? = this
    if (Math.max(bitmap?.width ?: 0, bitmap?.height ?: 0) > maxSize) {
        val width: Int
        val height: Int
        // Square images take the else branch, which fixes the height at 800.
        if (bitmap?.width ?: 0 > bitmap?.height ?: 0) {
            width = maxSize

            // For example, 1600x1200 gives a width of 800 and a height of 1200*800/1600 = 600.
            // Integer division truncates.
            height = (bitmap?.height ?: 0).times(maxSize).div(bitmap?.width ?: 0)
        } else {
            height = maxSize
            width = (bitmap?.width ?: 0).times(maxSize).div(bitmap?.height ?: 0)
        }
        bitmap = Bitmap.createScaledBitmap(bitmap as Bitmap, width, height, false)
    }
    if (bitmap == null) {
        return null
    }
    val outputStream = ByteArrayOutputStream()
    // Quality runs from 0 to 100. The default of 10 trades heavy loss for small output.
    bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream)
    val bytes = outputStream.toByteArray()
    bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
    return Pair(bitmap, bytes)
}
