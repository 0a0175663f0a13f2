// Stand-in for the "Android-PickerView" options picker (com.bigkoo.pickerview), which no package
// registry serves. Written for this project from the app's own callers, not from the library.
package com.bigkoo.pickerview.listener

/** Called each time a row is picked in any column, with the selected row of every column. */
fun interface OnOptionsSelectChangeListener {
    fun onOptionsSelectChanged(options1: Int, options2: Int, options3: Int)
}
