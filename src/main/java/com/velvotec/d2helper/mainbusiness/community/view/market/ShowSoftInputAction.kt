package com.velvotec.d2helper.mainbusiness.community.view.market

import android.content.Context
import android.view.inputmethod.InputMethodManager
import com.velvotec.tmuikit.fragment.TMCommonInputDialog

/**
 * Show soft input action.
 */
internal class ShowSoftInputAction(
    private val context: Context,
    private val inputDialog: TMCommonInputDialog
) : () -> Unit {

    // ================================
    // OVERRIDE / IMPLEMENT
    // ================================

    override fun invoke() {
        (context.getSystemService(android.content.Context.INPUT_METHOD_SERVICE)
                as? InputMethodManager)?.showSoftInput(inputDialog.editTextView, InputMethodManager.SHOW_IMPLICIT)
    }
}
