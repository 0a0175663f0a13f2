/*
 * Callable action that starts the album picker through the fragment's album launcher, so the
 * result goes to whatever callback that launcher was registered with.
 */
package com.velvotec.d2helper.mainbusiness.community.view.market

import android.content.Intent
import androidx.activity.result.ActivityResultLauncher
import com.velvotec.tmutils.utils.TMMediaUtils

/**
 * Album launcher action.
 */
internal class AlbumLauncherAction(
    private val fragment: D2MarketRecordReleaseFragment
) : () -> Unit {

    // ================================
    // OVERRIDE / IMPLEMENT
    // ================================

    override fun invoke() {
        val launcher: ActivityResultLauncher<Intent>? = fragment.albumActivityLauncher
        // The launcher is read when the action runs and may be null; then nothing is launched.
        if (launcher != null) {
            TMMediaUtils.launcherAlbum(launcher)
        }
    }
}
