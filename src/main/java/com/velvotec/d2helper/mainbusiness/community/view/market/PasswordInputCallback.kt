/*
 * Opens an input dialog prefilled with the stored password and capped at 20 characters. Confirming
 * writes the text back into releaseData and reloads the fragment; cancelling leaves it unchanged.
 * After the dialog is shown, the field takes focus and a coroutine requests the soft keyboard.
 */
package com.velvotec.d2helper.mainbusiness.community.view.market

import android.content.Context
import android.text.InputFilter
import com.velvotec.tmuikit.fragment.TMCommonInputDialog
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

internal class PasswordInputCallback(
    private val context : Context,
    private val fragment : D2MarketRecordReleaseFragment,
) : Function0<Unit> {
    override fun invoke() {
        val dialog = TMCommonInputDialog(context)
        // restrict input length
        dialog.editTextView.filters = arrayOf(InputFilter.LengthFilter(20))
        // init text
        dialog.editTextView.setText(fragment.releaseData.password ?: "")
        dialog.builder.setTitle("请输入...")
        dialog.builder.setPositiveButton("确定") { _, _ ->
            val text = dialog.editTextView.text?.toString()
            // An emptied field stores an empty string here, not null.
            fragment.releaseData.password = text
            fragment.reloadData()
        }
        dialog.builder.setNegativeButton("取消") { _, _ -> }
        dialog.builder.show()
        dialog.editTextView.requestFocus()
        GlobalScope.launch {
            showSoftInputDelayed(context, dialog)
        }
    }
}
