// Stand-in for the "Android-PickerView" options picker (com.bigkoo.pickerview), which no package
// registry serves. Written for this project from the app's own callers, not from the library.
package com.bigkoo.pickerview.listener

import android.view.View

/** Called when Submit is pressed, with the selected row of each column (0 for an absent column). */
fun interface OnOptionsSelectListener {
    /**
     * v is always null in this stub.
     */
    fun onOptionsSelect(options1: Int, options2: Int, options3: Int, v: View?)
}
