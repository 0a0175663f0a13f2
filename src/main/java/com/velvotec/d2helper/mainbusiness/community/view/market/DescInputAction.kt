/*
 * Lets the user edit the description of the fragment's release data in a multi-line dialog
 * prefilled with the current text, with a null description shown as empty. Confirming writes the
 * text back and calls reloadData on the fragment; cancelling changes nothing.
 */
package com.velvotec.d2helper.mainbusiness.community.view.market

import android.content.Context
import android.text.InputFilter
import com.velvotec.tmuikit.fragment.TMCommonInputDialog
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class DescInputAction(private val context: Context,
                      private val fragment: D2MarketRecordReleaseFragment) : () -> Unit {

    override fun invoke() {

        val dialog = TMCommonInputDialog(context)
        dialog.editTextView.apply {
            isSingleLine = false
            // Set before setText, so a stored description over 150 characters is also cut when it
            // is prefilled.
            filters = arrayOf(InputFilter.LengthFilter(150))
            setText(fragment.releaseData.desc ?: "")
        }
        dialog.builder.setTitle("请输入...")
        dialog.builder.setPositiveButton("确定") {
            _, _ ->

            fragment.releaseData.desc = dialog.editTextView.text?.toString()

            fragment.reloadData()
        }

        dialog.builder.setNegativeButton("取消") {
            _, _ ->

        }

        dialog.builder.show()
        dialog.editTextView.requestFocus()

        GlobalScope.launch {

            // Give the dialog time to show before raising the keyboard
            showSoftInputAfterDelay(context, dialog)
        }
    }
}
