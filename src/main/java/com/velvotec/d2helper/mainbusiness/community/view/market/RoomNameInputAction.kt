/*
 * Lets the user edit the room name of the fragment's release data in a dialog prefilled with the
 * current name, with null shown as empty. Confirming stores the text and calls reloadData on the
 * fragment; cancelling changes nothing.
 */
package com.velvotec.d2helper.mainbusiness.community.view.market

import android.content.Context
import android.text.InputFilter
import com.velvotec.tmuikit.fragment.TMCommonInputDialog
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class RoomNameInputAction(private val context: Context,
                          private val fragment: D2MarketRecordReleaseFragment) : () -> Unit {

    override fun invoke() {

        val dialog = TMCommonInputDialog(context)
        dialog.editTextView.apply {
            // Set before setText, so a stored name longer than 20 characters is cut in the prefill
            // as well.
            filters = arrayOf(InputFilter.LengthFilter(20))
            setText(fragment.releaseData.roomName ?: "")
        }
        dialog.builder.setTitle("请输入...")
        dialog.builder.setPositiveButton("确定") {
            _, _ ->

            fragment.releaseData.roomName = dialog.editTextView.text?.toString()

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
