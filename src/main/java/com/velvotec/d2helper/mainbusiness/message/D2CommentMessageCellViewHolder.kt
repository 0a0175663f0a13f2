/*
 * Binds one message row of a RecyclerView. The views are looked up once at construction, and set()
 * refills them each time the row is reused. The two click lambdas are read at tap time, so
 * rebinding can replace them without adding new listeners.
 */
package com.velvotec.d2helper.mainbusiness.message

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velvotec.d2helper.R
import com.velvotec.d2helper.utils.D2FileUtils

/**
 * A message row: the sender's avatar and name, the time, the text and what it refers to, with a
 * reply button. The like messages use the same layout through D2ThumbMessageCellViewHolder.
 */
class D2CommentMessageCellViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    companion object {
        fun getLayoutResource(): Int = R.layout.d2_message_cell
    }

    private val avatarView: ImageView = itemView.findViewById(R.id.message_cell_ava_img)
    private val nameLabel: TextView = itemView.findViewById(R.id.message_cell_name_label)
    private val timeLabel: TextView = itemView.findViewById(R.id.message_cell_time_label)
    private val contentLabel: TextView = itemView.findViewById(R.id.message_cell_content_label)
    private val sourceLabel: TextView = itemView.findViewById(R.id.message_cell_source_label)
    private val replyLabel: TextView = itemView.findViewById(R.id.message_cell_reply_label)
    /**
     * Both stay null until they are set; a tap before that does nothing.
     */
    private var clickBlock: (() -> Unit)? = null
    private var replyClickBlock: (() -> Unit)? = null

    init {
        itemView.setOnClickListener { clickBlock?.invoke() }
        replyLabel.setOnClickListener { replyClickBlock?.invoke() }
    }

    /** content null hides the text line. */
    fun set(avatarId: String?, nickName: String?, updateTimeDisplay: String, content: String?, sourceBrief: String?) {
        // The old bitmap is cleared first, so a reused row never shows the previous sender's
        // avatar while the new one loads.
        avatarView.setImageBitmap(null)
        // The tag records which avatar this binding wants. The async callback applies its bitmap
        // only while the tag still matches, so a late load from an earlier binding of a reused row
        // is ignored.
        avatarView.tag = avatarId
        // Whatever getAccountBitmap returns is shown at once, and the callback may set the bitmap
        // again later. Without an avatar id the image stays empty.
        avatarId?.let { id ->
            avatarView.setImageBitmap(D2FileUtils.getAccountBitmap(id) { bitmap -> if (avatarView.tag == id) avatarView.setImageBitmap(bitmap) })
        }
        // A missing nickname falls back to a fixed default name.
        nameLabel.text = nickName ?: "D2助手用户"
        timeLabel.text = updateTimeDisplay
        contentLabel.text = content
        contentLabel.visibility = if (content == null) View.GONE else View.VISIBLE
        sourceLabel.text = sourceBrief
    }

    fun setClickBlock(block: () -> Unit) {
        clickBlock = block
    }

    fun setReplyClickBlock(block: () -> Unit) {
        replyClickBlock = block
    }
}
