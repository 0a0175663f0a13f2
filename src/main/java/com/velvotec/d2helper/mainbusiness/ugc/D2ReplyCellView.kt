/*
 * Adds 96 pixels to the left padding once at construction and keeps the other paddings set by the
 * parent class.
 */
package com.velvotec.d2helper.mainbusiness.ugc

import android.content.Context
import android.util.AttributeSet

/** The cell of a reply (layout d2_reply_cell): a comment cell set in from the left. */
class D2ReplyCellView(context: Context, attrs: AttributeSet) : D2CommentCellView(context, attrs) {
    init {
        setPadding(paddingLeft + 96, paddingTop, paddingRight, paddingBottom)
    }
}
