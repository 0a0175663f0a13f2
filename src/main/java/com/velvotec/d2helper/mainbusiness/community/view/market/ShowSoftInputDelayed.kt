/*
 * Suspends for 100 ms, then on the main thread asks the input method manager to show the keyboard
 * for the dialog's edit field.
 */
package com.velvotec.d2helper.mainbusiness.community.view.market

import android.content.Context
import android.view.inputmethod.InputMethodManager
import com.velvotec.tmuikit.fragment.TMCommonInputDialog
import com.velvotec.tmutils.TMUtils
import kotlinx.coroutines.delay

internal suspend fun showSoftInputDelayed(context : Context, dialog : TMCommonInputDialog) {
    delay(100)
    TMUtils.runBlockInMainThread {
        // If the service is not an InputMethodManager, the cast gives null and no keyboard is
        // requested.
        val inputMgr = context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        inputMgr?.showSoftInput(dialog.editTextView, InputMethodManager.SHOW_IMPLICIT)
    }
}
