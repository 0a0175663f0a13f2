/*
 * A reply-row holder that also passes a load-more block through to its cell.
 */
package com.velvotec.d2helper.mainbusiness.ugc

open class D2ReplyViewHolder(private val replyView: D2CommentCellView) : D2CommentViewHolder(replyView) {

    fun setLoadMoreClickBlock(block: (() -> Unit)?) {
        replyView.loadMoreBlock = block
    }

}
