/*
 * Opens the system image picker or the camera through an ActivityResultLauncher that the caller
 * registered. The camera path checks the CAMERA permission and creates an empty temporary JPEG in
 * the app's files directory. It shares that file through a FileProvider and returns the content
 * Uri. The caller must keep that Uri, because the photo is written to it. A null return means
 * nothing was launched.
 */
package com.velvotec.tmutils.utils

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.MediaStore
import androidx.activity.result.ActivityResultLauncher
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import com.velvotec.tmutils.TMUtils
import java.io.File

class TMMediaUtils {
    companion object {
        fun launcherAlbum(launcher: ActivityResultLauncher<Intent>) {
            val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
            // setDataAndType keeps the same Uri and adds the MIME type, which limits the picker to
            // images.
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
            launcher.launch(intent)
        }

        fun launcherCamera(launcher: ActivityResultLauncher<Intent>, activity: Activity, provider: String): Uri? {
            // No permission request happens here, so the caller must request CAMERA itself and
            // then call again.
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                return null
            }
            // This is null when TMUtils.application has not been set.
            val rootFile = TMUtils.application?.applicationContext?.filesDir ?: return null
            rootFile.mkdir()
            val file: File = try {
                // The file is named "tmp", then random digits, then ".jpg". If creation fails, the
                // method returns before anything is launched.
                File.createTempFile("tmp", ".jpg", rootFile)
            } catch (err: Exception) {
                return null
            }
            // The provider authority must match a FileProvider declared in the manifest whose
            // paths cover filesDir. Otherwise getUriForFile throws.
            val outputUri = FileProvider.getUriForFile(activity, provider, file)
            val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri)
            launcher.launch(intent)
            return outputUri
        }
    }
}
