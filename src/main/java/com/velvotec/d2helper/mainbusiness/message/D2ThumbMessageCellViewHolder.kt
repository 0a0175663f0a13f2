/*
 * Wraps the comment row holder around the same item view and hides the reply button once at
 * construction. Taps are forwarded to clickBlock, which is read at tap time, so it can be
 * reassigned on each rebind.
 */
package com.velvotec.d2helper.mainbusiness.message

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.velvotec.d2helper.R

/** A like message: the comment message row, bound the same way, without its reply button. */
class D2ThumbMessageCellViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val cell = D2CommentMessageCellViewHolder(itemView)
    var clickBlock: () -> Unit = {}

    init {
        itemView.findViewById<View>(R.id.message_cell_reply_label).visibility = View.GONE
        cell.setClickBlock { clickBlock() }
    }

    fun set(avatarId: String?, nickName: String?, updateTimeDisplay: String, content: String?, sourceBrief: String?) {
        cell.set(avatarId, nickName, updateTimeDisplay, content, sourceBrief)
    }
}
