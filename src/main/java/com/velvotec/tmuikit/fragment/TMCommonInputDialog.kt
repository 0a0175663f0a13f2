/*
 * Builds a themed AlertDialog.Builder whose only view is a single-line EditText with 17dp padding.
 * Callers add buttons or a title through builder and read the input from editTextView.
 */
package com.velvotec.tmuikit.fragment

import android.app.AlertDialog
import android.content.Context
import android.widget.EditText

import com.velvotec.tmuikit.R
import com.velvotec.tmuikit.util.TMUIUtils

class TMCommonInputDialog(context: Context) {
    var builder: AlertDialog.Builder
    var editTextView: EditText

    init {
        val editTextView = EditText(context)
        // The width is 80% of the window, so a 1080 px window gives 864 px.
        editTextView.width = (TMUIUtils.windowWidth() * 0.8).toInt()
        editTextView.setPadding(TMUIUtils.DPToPX(17f), TMUIUtils.DPToPX(17f), TMUIUtils.DPToPX(17f), TMUIUtils.DPToPX(17f))
        editTextView.isSingleLine = true

        val builder = AlertDialog.Builder(context, R.style.TMDialog)
        builder.setView(editTextView)

        this.builder = builder
        this.editTextView = editTextView
    }
}
