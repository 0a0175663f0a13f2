/*
 * A RecyclerView holder for a D2CommentCellView. Its block properties pass through to the cell,
 * and setData hands the binding to configure.
 */
package com.velvotec.d2helper.mainbusiness.ugc

import androidx.recyclerview.widget.RecyclerView

open class D2CommentViewHolder(private val commentView: D2CommentCellView) : RecyclerView.ViewHolder(commentView) {

    var thumbsUpClickBlock: (() -> Unit)? = null
        set(value) {
            field = value
            commentView.thumbsUpClickBlock = value
        }

    var replyClickBlock: (() -> Unit)? = null
        set(value) {
            field = value
            commentView.replyClickBlock = value
        }

    fun setData(data: D2UGCReply, showLoadMore: Boolean) {
        commentView.configure(data, showLoadMore)
    }
}
