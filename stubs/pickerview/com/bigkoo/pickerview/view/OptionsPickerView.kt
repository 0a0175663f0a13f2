// Stand-in for the "Android-PickerView" options picker (com.bigkoo.pickerview), which no package
// registry serves. Written for this project from the app's own callers, not from the library.
package com.bigkoo.pickerview.view

import android.app.AlertDialog
import android.content.Context
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.ListView
import com.bigkoo.pickerview.listener.OnOptionsSelectChangeListener
import com.bigkoo.pickerview.listener.OnOptionsSelectListener

/**
 * A plain options picker: show() opens an android.app.AlertDialog holding one to three
 * side-by-side single-choice ListViews (one per column given to setPicker/setNPicker), a Cancel
 * button (BUTTON_NEGATIVE, "取消") and a Submit button (BUTTON_POSITIVE, "确定").
 *
 * Picking a row calls the change listener with the row of every column; Submit calls the select
 * listener with them and closes the dialog. An absent or empty column reports 0. Items are shown
 * by toString(). The lists can be replaced while the dialog is open (setNPicker resets every
 * column to row 0; setSelectOptions then moves the selection, clamped to each column).
 */
class OptionsPickerView<in T> internal constructor(
    private val context: Context?,
    private val selectListener: OnOptionsSelectListener,
    private val changeListener: OnOptionsSelectChangeListener?,
    private val submitColor: Int?,
    private val cancelColor: Int?,
) {
    /** Text of each column's rows; null for an absent column. Column 0 is always present. */
    private val columns: Array<List<String>?> = arrayOf(emptyList(), null, null)
    private val selected = IntArray(3)

    private var dialog: AlertDialog? = null
    private var container: LinearLayout? = null
    /** Column index shown by each ListView in the container, in order. */
    private var shownColumns: List<Int> = emptyList()

    fun setPicker(options1: List<T>) = setNPicker(options1, null, null)

    /** Three independent columns; a null list leaves that column out. */
    fun setNPicker(options1: List<T>, options2: List<T>?, options3: List<T>?) {
        columns[0] = texts(options1)
        columns[1] = options2?.let { texts(it) }
        columns[2] = options3?.let { texts(it) }
        selected.fill(0)
        refreshViews()
    }

    fun setSelectOptions(option1: Int, option2: Int, option3: Int) {
        val wanted = intArrayOf(option1, option2, option3)
        for (i in 0 until 3) {
            val size = columns[i]?.size ?: 0
            selected[i] = if (size == 0) 0 else wanted[i].coerceIn(0, size - 1)
        }
        refreshViews()
    }

    /**
     * A centred dialog of lists stands in for the library's wheel panel, which by default slides
     * up from the bottom of the screen.
     */
    fun show() {
        val ctx = context ?: return
        if (dialog?.isShowing == true) return
        val row = LinearLayout(ctx).apply { orientation = LinearLayout.HORIZONTAL }
        container = row
        shownColumns = emptyList()
        refreshViews()
        val d = AlertDialog.Builder(ctx)
            .setView(row)
            .setNegativeButton("取消", null)
            .setPositiveButton("确定") { _, _ ->
                selectListener.onOptionsSelect(selected[0], selected[1], selected[2], null)
            }
            .create()
        d.setOnDismissListener {
            if (dialog === d) {
                dialog = null
                container = null
                shownColumns = emptyList()
            }
        }
        dialog = d
        d.show()
        submitColor?.let { d.getButton(AlertDialog.BUTTON_POSITIVE)?.setTextColor(it) }
        cancelColor?.let { d.getButton(AlertDialog.BUTTON_NEGATIVE)?.setTextColor(it) }
    }

    /**
     * Always uses toString() here, with null shown as an empty row, whereas the library shows
     * getPickerViewText() for items that implement IPickerViewData.
     */
    private fun texts(items: List<T>): List<String> = items.map { it?.toString() ?: "" }

    /**
     * Fires on a tap, whereas the library reports a change when a wheel stops scrolling.
     */
    private fun onRowPicked(column: Int, position: Int) {
        selected[column] = position
        changeListener?.onOptionsSelectChanged(selected[0], selected[1], selected[2])
    }

    /** Brings the open dialog's ListViews in line with the columns and the selection. */
    private fun refreshViews() {
        val row = container ?: return
        val ctx = row.context
        val present = (0 until 3).filter { columns[it] != null }
        if (present != shownColumns) {
            row.removeAllViews()
            val height = (220 * ctx.resources.displayMetrics.density).toInt()
            for (column in present) {
                row.addView(ListView(ctx).apply {
                    choiceMode = ListView.CHOICE_MODE_SINGLE
                    layoutParams = LinearLayout.LayoutParams(0, height, 1f)
                    setOnItemClickListener { _, _, position, _ -> onRowPicked(column, position) }
                })
            }
            shownColumns = present
        }
        present.forEachIndexed { index, column ->
            val listView = row.getChildAt(index) as ListView
            val items = columns[column] ?: emptyList()
            @Suppress("UNCHECKED_CAST")
            val adapter = listView.adapter as? ArrayAdapter<String>
            val current = adapter?.let { a -> List(a.count) { a.getItem(it) } }
            if (current != items) {
                listView.adapter = ArrayAdapter(ctx, android.R.layout.simple_list_item_single_choice, items.toMutableList())
            }
            if (items.isEmpty()) {
                listView.clearChoices()
            } else {
                listView.setItemChecked(selected[column], true)
                listView.setSelection(selected[column])
            }
        }
    }
}
