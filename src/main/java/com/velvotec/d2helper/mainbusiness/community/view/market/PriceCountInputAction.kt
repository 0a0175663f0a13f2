/*
 * Sets the release data's price count from a single-line numeric dialog that starts empty.
 * Confirming parses the text and, on success, stores the number and calls reloadData on the
 * fragment.
 */
package com.velvotec.d2helper.mainbusiness.community.view.market

import android.content.Context
import android.text.InputType
import com.velvotec.tmuikit.fragment.TMCommonInputDialog
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class PriceCountInputAction(private val context: Context,
                            private val fragment: D2MarketRecordReleaseFragment) : () -> Unit {

    override fun invoke() {

        val dialog = TMCommonInputDialog(context)
        dialog.editTextView.apply {
            isSingleLine = true
            // Plain number class without the signed flag, so the keypad offers no minus sign.
            inputType = InputType.TYPE_CLASS_NUMBER
        }
        dialog.builder.setTitle("请输入...")
        dialog.builder.setPositiveButton("确定") {
            _, _ ->

            val listPriceCount = dialog.editTextView.text.toString().toIntOrNull() ?: return@setPositiveButton

            // Empty text or a value past Int range, such as 3000000000, fails toIntOrNull and
            // returns early above, leaving priceCount unchanged.
            fragment.releaseData.priceCount = listPriceCount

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
