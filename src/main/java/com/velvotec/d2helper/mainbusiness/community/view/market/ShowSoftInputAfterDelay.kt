/*
 * Suspends for 100 ms without blocking its thread, then hands a ShowSoftInputAction to
 * runBlockInMainThread to request the keyboard for the dialog's edit text.
 */
package com.velvotec.d2helper.mainbusiness.community.view.market

import android.content.Context
import com.velvotec.tmuikit.fragment.TMCommonInputDialog
import com.velvotec.tmutils.TMUtils
import kotlinx.coroutines.delay

/**
 * Show soft input after delay.
 */
internal suspend fun showSoftInputAfterDelay(context: Context, inputDialog: TMCommonInputDialog) {
    delay(100L)
    TMUtils.runBlockInMainThread(ShowSoftInputAction(context, inputDialog))
}
