/*
 * Asks for the camera permission through the fragment's launcher; nothing happens while that
 * launcher is null.
 */
package com.velvotec.d2helper.mainbusiness.community.view.market

import android.Manifest

internal class RequestCameraPermissionCallback(
    private val fragment : D2MarketRecordReleaseFragment,
) : Function0<Unit> {
    override fun invoke() {
        fragment.permissionLauncher?.launch(Manifest.permission.CAMERA)
    }
}
