/*
 * Builds a horizontal bar in code. The hint label takes all spare width through weight 1, and the
 * count label sits at the end at its own width. The whole bar is the click target. The count text
 * stays empty until setCommentCount is called.
 */
package com.velvotec.d2helper.mainbusiness.ugc

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView

/**
 * The bottom bar of the comment page: it looks like an input field and shows the comment count; a
 * tap runs clickBlock (the page then opens the real input).
 */
class D2CommentFakeBar(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    var clickBlock: (() -> Unit)? = null

    private val hintLabel = TextView(context)
    private val countLabel = TextView(context)

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        setBackgroundColor(Color.parseColor("#131313"))
        hintLabel.text = "说点什么..."
        hintLabel.setTextColor(Color.parseColor("#B0B0B0"))
        // setPadding takes raw pixels, so these 24s are not scaled by screen density.
        hintLabel.setPadding(24, 0, 24, 0)
        countLabel.setTextColor(Color.parseColor("#E0E0E0"))
        countLabel.setPadding(24, 0, 24, 0)
        addView(hintLabel, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(countLabel, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        setOnClickListener { clickBlock?.invoke() }
    }

    fun setCommentCount(count: Int) {
        // Shows the number as it is, e.g. 0 gives "0".
        countLabel.text = "$count"
    }
}
