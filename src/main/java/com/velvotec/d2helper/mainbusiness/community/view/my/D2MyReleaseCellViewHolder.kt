/*
 * Adapts the recommended-build cell for the user's own releases: it clears the author, shows a
 * delete icon, tints the action icons light grey and reports a review state in stateLabel.
 */
package com.velvotec.d2helper.mainbusiness.community.view.my

import android.graphics.Color
import android.view.View

import com.velvotec.d2helper.R
import com.velvotec.d2helper.mainbusiness.community.view.D2RecBuildCellViewHolder
import com.velvotec.tmuikit.util.tm_renderColor
import com.velvotec.tmutils.TMLocalizedStringManager
import com.velvotec.tmutils.TMUtils

class D2MyReleaseCellViewHolder(itemView: View): D2RecBuildCellViewHolder
(itemView)
{
    init
    {
        authorLabel.text = ""
        deleteIcon?.visibility = View.VISIBLE
        deleteIcon?.setImageDrawable(TMUtils.getDrawableInAPP(R.drawable.delete)?.tm_renderColor(Color.parseColor("#d3d3d3")))
        TMUtils.getDrawableInAPP(R.drawable.thumbs_up_un)?.tm_renderColor(Color.parseColor("#d3d3d3"))?.let { thumbIcon.setImageDrawable(it) }
        hotIcon.setImageDrawable(TMUtils.getDrawableInAPP(R.drawable.read)?.tm_renderColor(Color.parseColor("#d3d3d3")))
        commentIcon?.setImageDrawable(TMUtils.getDrawableInAPP(R.drawable.comment)?.tm_renderColor(Color.parseColor("#d3d3d3")))
    }

    /**
     * 设置状态
     */
    fun setValid(value: Int)
    {
        // Red is the default, so -1 and any unlisted value share it; for example, 2 shows the
        // localized "unknown" text in #AE4336, while 0 gives amber "reviewing" and 1 gives green
        // "alreadyReleased".
        var color = "#AE4336"
        val str = when (value)
        {
            -1 -> "rejected"
            0 -> {
                color = "#ae8436"
                "reviewing"
            }
            1 -> {
                color = "#44c25f"
                "alreadyReleased"
            }
            else -> "unknown"
        }
        stateLabel?.setTextColor(Color.parseColor(color))
        stateLabel?.text = TMLocalizedStringManager.shared().localizedString(str)
    }
}
