package com.velvotec.d2helper.mainbusiness.tools.compose

import androidx.constraintlayout.widget.ConstraintLayout

/**
 * Wraps hiding the activity's loading view in parent as a function with no arguments.
 */
internal class HideLoadingAction(private val activity: D2ComposeActivity,
                                 private val parent: ConstraintLayout) : () -> Unit {

    override fun invoke() {
        activity.showLoadingView(false, null, parent)
    }
}
