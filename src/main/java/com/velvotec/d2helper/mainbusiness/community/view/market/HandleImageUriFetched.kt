/*
 * Decodes the image behind a content Uri, compresses it, and then on the main thread dismisses the
 * loading dialog. If the compressed result is within the size limit, the result is stored in the
 * fragment's release data and the form is reloaded. A decode failure yields null, so the dialog
 * still closes but nothing changes.
 */
package com.velvotec.d2helper.mainbusiness.community.view.market

import android.content.ContentResolver
import android.graphics.ImageDecoder
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.widget.Toast
import com.velvotec.tmuikit.fragment.TMLoadingDialog
import com.velvotec.tmutils.TMUtils
import com.velvotec.tmutils.utils.tm_compressToByteArray

internal fun handleImageUriFetched(resolver : ContentResolver, imageUri : Uri, fragment : D2MarketRecordReleaseFragment) {
    // fetch and compress bitmap data
    val bitmap = try {
        // ImageDecoder exists only from API 28 (P); older devices fall back to the MediaStore
        // call.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            MediaStore.Images.Media.getBitmap(resolver, imageUri)
        } else {
            val source = ImageDecoder.createSource(resolver, imageUri)
            ImageDecoder.decodeBitmap(source)
        }
    } catch (E : Exception) {
        null
    }
    val pair = if (bitmap != null) {
        bitmap.tm_compressToByteArray(60)
    } else { null }

    // refresh UI on the main thread
    TMUtils.runBlockInMainThread {
        TMLoadingDialog.dismiss()
        val context = fragment.context ?: return@runBlockInMainThread
        // The limit is 2,097,152 bytes. A null pair counts as size 0, so it passes this check and
        // is then skipped below.
        if ( (pair?.second?.size ?: 0) > 1024 * 1024 * 2) {
            Toast.makeText(context, "图片不能超过2M，请修改后重试", Toast.LENGTH_SHORT).show()
            return@runBlockInMainThread
        }
        pair?.also { pair ->
            fragment.releaseData.image = pair
            fragment.reloadData()
        }
    }
}
