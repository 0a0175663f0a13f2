/*
 * A single comment or reply row that shows the avatar, a title naming the author and any target
 * user, the content, the time, the thumbs-up state and an optional load-more label, and passes
 * taps to blocks set by the caller. Each block setter attaches click listeners to child views when
 * it is assigned, so the children must already be inflated; otherwise findViewById returns null
 * and the listener is silently skipped. configure fills every child from a D2UGCReply and records
 * the avatar id, so an avatar that loads later is applied only if the cell still shows that
 * author. configureThumbsUp and configureAvatar are helpers that configure calls.
 */
package com.velvotec.d2helper.mainbusiness.ugc

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat

import com.velvotec.d2helper.DXUIParameterHelper
import com.velvotec.d2helper.R
import com.velvotec.d2helper.tm_toColor
import com.velvotec.d2helper.utils.D2FileUtils
import com.velvotec.tmuikit.util.tm_renderColor

open class D2CommentCellView(context: Context, attrs: AttributeSet) : ConstraintLayout(context, attrs) {

    /**
     * Shared by four views: reply label, avatar, title and content. The listeners capture the
     * assigned value rather than reading the field, so a new assignment replaces them all.
     * Assigning null still installs listeners, which then do nothing, and the views stay
     * clickable.
     */
    var replyClickBlock: (() -> Unit)? = null
        set(value) {
            field = value
            getReplyLabel()?.setOnClickListener {
                value?.invoke()
            }
            getAvatarImageView()?.setOnClickListener {
                value?.invoke()
            }
            getTitleLabel()?.setOnClickListener {
                value?.invoke()
            }
            getContentLabel()?.setOnClickListener {
                value?.invoke()
            }
        }

    /**
     * Attached to both the thumbs-up icon and its count label, so a tap on either one triggers it.
     */
    var thumbsUpClickBlock: (() -> Unit)? = null
        set(value) {
            field = value
            getRaiseImageView()?.setOnClickListener {
                value?.invoke()
            }
            getRaiseLabel()?.setOnClickListener {
                value?.invoke()
            }
        }


    /**
     * Only the load-more label gets this listener; configure controls whether that label is
     * visible at all.
     */
    var loadMoreBlock: (() -> Unit)? = null
        set(value) {
            field = value
            getLoadMoreLabel()?.setOnClickListener {
                value?.invoke()
            }
        }

    /**
     * Each lookup runs findViewById on every call without caching, and returns null when the
     * inflated layout lacks the id.
     */
    private fun getTitleLabel(): TextView? {
        return findViewById(R.id.comment_cell_title_label)
    }

    private fun getAvatarImageView(): ImageView? {
        return findViewById(R.id.comment_cell_ava_img)
    }

    private fun getContentLabel(): TextView? {
        return findViewById(R.id.comment_cell_content_label)
    }

    private fun getUpdateTimeLabel(): TextView? {
        return findViewById(R.id.comment_cell_time_label)
    }

    private fun getRaiseLabel(): TextView? {
        return findViewById(R.id.comment_cell_raise_label)
    }

    private fun getRaiseImageView(): ImageView? {
        return findViewById(R.id.comment_cell_raise_img)
    }

    private fun getReplyLabel(): TextView? {
        return findViewById(R.id.comment_cell_reply_label)
    }

    private fun getLoadMoreLabel(): TextView? {
        return findViewById(R.id.comment_cell_loadmore_label)
    }

    /**
     * The avatar id of the current binding. The load callback compares against it so that a late
     * load for an earlier binding is dropped.
     */
    private var boundAvatarId: String? = null

    fun configure(data: D2UGCReply, showLoadMore: Boolean) {
        val avatarId = data.author.avatarId
        // This is assigned before the bitmap is requested, and also when the id is null, so any
        // pending load for a previous author fails the check in the callback.
        boundAvatarId = avatarId
        if (null != avatarId) {
            // The returned bitmap is shown right away; the callback updates it once loaded,
            // unless the cell has since been bound to another avatar
            val bmp = D2FileUtils.getAccountBitmap(avatarId) { loaded ->
                if (boundAvatarId == avatarId) {
                    configureAvatar(loaded)
                }
            }
            // If nothing is cached yet, bmp is null and the placeholder is shown until the
            // callback delivers the image.
            this.configureAvatar(bmp)
        } else {
            this.configureAvatar(null)
        }

        // If the author is "A" and toUser has a null nickname, the title is "A ▶ D2助手用户". With no
        // toUser it is just "A".
        val suffix = data.toUser?.let { " ▶ ${it.nickName ?: "D2助手用户"}" } ?: ""
        val title = (data.author.nickName ?: "D2助手用户") + suffix
        getTitleLabel()?.text = title

        getContentLabel()?.text = data.content
        getUpdateTimeLabel()?.text = data.updateTimeDisplay
        configureThumbsUp(data.thumbsUp, data.isThumbsUp)
        // GONE rather than INVISIBLE, so the row takes up no space for the label when there is
        // nothing more to load.
        getLoadMoreLabel()?.visibility = if (showLoadMore) VISIBLE else GONE
    }

    /**
     * A liked state uses the filled icon tinted with the app's red. Otherwise it uses the outline
     * icon in gray. The label text uses the same color as the icon.
     */
    private fun configureThumbsUp(number: Int, isThumbsUp: Boolean) {
        val raiseColor = if (isThumbsUp) {
            DXUIParameterHelper.shared.normalRedColor.tm_toColor()
        } else {
            Color.parseColor("#808080")
        }
        val raiseDrawable = if (isThumbsUp) {
            ResourcesCompat.getDrawable(resources, R.drawable.thumbs_up, null)?.tm_renderColor(raiseColor)
        } else {
            ResourcesCompat.getDrawable(resources, R.drawable.thumbs_up_un, null)?.tm_renderColor(raiseColor)
        }

        getRaiseLabel()?.setTextColor(raiseColor)
        // A count of 0 shows the word "赞" instead of a number, so 0 gives "赞" and 12 gives "12".
        getRaiseLabel()?.text = if (number == 0) "赞" else "${number}"
        getRaiseImageView()?.setImageDrawable(raiseDrawable)
    }

    /**
     * A null bitmap falls back to the tab_my_home drawable, so the view never keeps a stale avatar
     * from an earlier binding.
     */
    private fun configureAvatar(bmp: Bitmap?) {
        if (null != bmp) {
            getAvatarImageView()?.setImageBitmap(bmp)
        } else {
            val res = resources ?: return
            getAvatarImageView()?.setImageDrawable(
                ResourcesCompat.getDrawable(res, R.drawable.tab_my_home, null)
            )
        }
    }

}
