/*
 * A side panel with favour and comment icons and their labels, all found by id among its child
 * views. Callers attach click callbacks through favorBlock and commentBlock, switch items on or
 * off with setEnable, tint them with setHighlight, and fill in counts with setNum. Each child is
 * looked up again on every access, so any call does nothing for a view that is not present. The
 * callbacks are bound at the moment they are assigned, so they must be set after the children
 * exist.
 */
package com.velvotec.d2helper.mainbusiness.ugc

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat

import com.velvotec.d2helper.DXUIParameterHelper
import com.velvotec.d2helper.R
import com.velvotec.d2helper.tm_toColor
import com.velvotec.tmuikit.util.tm_renderColor

public class D2UGCSidePanel : LinearLayout {

    //region Init

    public constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    //endregion

    //region Properties

    public var favorBlock: (() -> Unit)? = null
        set(value) {
            // The listener is attached only during this assignment. If the icon is not yet in the
            // hierarchy, no listener is bound, and later inflation will not add one.
            field = value
            favorImageView?.setOnClickListener {
                value?.let {
                    it()
                }
            }
        }

    public var commentBlock: (() -> Unit)? = null
        set(value) {
            field = value
            commentImageView?.setOnClickListener {
                value?.let {
                    it()
                }
            }
        }

    /**
     * Every read calls findViewById with no caching. It returns null when the id is not among this
     * panel's descendants.
     */
    private val favorImageView: ImageView?
        get() =
            findViewById(R.id.ugc_side_favor)
    private val favorLabel: TextView?
        get() = findViewById(R.id.ugc_side_favor_label)

    private val commentImageView: ImageView?
        get() =
            findViewById(R.id.ugc_side_comment)
    private val commentLabel: TextView?
        get() =
            findViewById(R.id.ugc_side_comment_label)


    //endregion

    //region Methods

    public fun setEnable(favor: Boolean, comment: Boolean) {
        // GONE is used, not INVISIBLE, so a hidden icon and its label also give up their space in
        // the layout. Each icon always changes together with its label.
        favorImageView?.visibility = if (favor) {
            View.VISIBLE
        } else {
            View.GONE
        }
        favorLabel?.visibility = if (favor) {
            View.VISIBLE
        } else {
            View.GONE
        }

        commentImageView?.visibility = if (comment) {
            View.VISIBLE
        } else {
            View.GONE
        }
        commentLabel?.visibility = if (comment) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    /**
     * A null argument leaves that item unchanged. true tints the icon and label with the shared
     * red colour, and false makes them white.
     */
    public fun setHighlight(favor: Boolean?, comment: Boolean?) {
        // Returns before any change if resources are unavailable.
        val resources = getResources() ?: return
        if (favor != null) {
            if (favor) {
                // The drawable is loaded fresh on each call and then tinted. If getDrawable yields
                // null, setImageDrawable receives null and the icon is cleared.
                favorImageView?.setImageDrawable(
                    ResourcesCompat.getDrawable(
                        resources,
                        R.drawable.heart,
                        null
                    )?.tm_renderColor(DXUIParameterHelper.shared.normalRedColor.tm_toColor())
                )
                favorLabel?.setTextColor(DXUIParameterHelper.shared.normalRedColor.tm_toColor())
            } else {
                favorImageView?.setImageDrawable(
                    ResourcesCompat.getDrawable(
                        resources,
                        R.drawable.heart,
                        null
                    )?.tm_renderColor(Color.WHITE)
                )
                favorLabel?.setTextColor(Color.WHITE)
            }
        }

        if (comment != null) {
            if (comment) {
                commentImageView?.setImageDrawable(
                    ResourcesCompat.getDrawable(
                        resources,
                        R.drawable.comment_fill,
                        null
                    )?.tm_renderColor(DXUIParameterHelper.shared.normalRedColor.tm_toColor())
                )
                commentLabel?.setTextColor(DXUIParameterHelper.shared.normalRedColor.tm_toColor())
            } else {
                commentImageView?.setImageDrawable(
                    ResourcesCompat.getDrawable(
                        resources,
                        R.drawable.comment_fill,
                        null
                    )?.tm_renderColor(Color.WHITE)
                )
                commentLabel?.setTextColor(Color.WHITE)
            }
        }
    }

    /**
     * A null argument leaves that label untouched. A count of 0 shows a fixed prompt text instead
     * of "0", while any other value, including a negative one, is shown as a number: 12 gives
     * "12".
     */
    public fun setNum(favor: Int?, comment: Int?) {
        if (favor != null) {
            favorLabel?.text = if (favor != 0) {
                "$favor"
            } else {
                "鼓励一下"
            }
        }

        if (comment != null) {
            // Same rule for comments, with its own prompt text for 0.
            commentLabel?.text = if (comment != 0) {
                "$comment"
            } else {
                "抢首评"
            }
        }
    }

    //endregion
}
