/*
 * Finds one build cell's views and turns taps into optional callbacks that the owner assigns for
 * each item. The card gets a rounded background in the shared card color, and the name label gets
 * the shared dark text color.
 */
package com.velvotec.d2helper.mainbusiness.community.view

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.velvotec.d2helper.DXUIParameterHelper
import com.velvotec.d2helper.R
import com.velvotec.d2helper.tm_toColor

open class D2RecBuildCellViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    /**
     * Callbacks are read when a tap happens, so reassigning them on each bind takes effect without
     * resetting listeners; a null callback makes the tap do nothing.
     */
    var clickBlock: (() -> Unit)? = null
    var deleteClickBlock: (() -> Unit)? = null
    var thumbsUpClickBlock: (() -> Unit)? = null

    val imageView: ImageView
    val nameLabel: TextView
    val authorLabel: TextView
    val thumbLabel: TextView
    val thumbIcon: ImageView
    val hotLabel: TextView
    val hotIcon: ImageView
    /**
     * These nullable views may be absent from a given item layout; of them, only deleteIcon is
     * checked and used here.
     */
    val commentLabel: TextView?
    val commentIcon: ImageView?
    val deleteIcon: ImageView?
    val stateLabel: TextView?
    val updateTimeLabel: TextView

    init {
        imageView = itemView.findViewById(R.id.imageView)
        nameLabel = itemView.findViewById(R.id.nameLabel)
        authorLabel = itemView.findViewById(R.id.authorLabel)
        thumbLabel = itemView.findViewById(R.id.thumbLabel)
        thumbIcon = itemView.findViewById(R.id.thumbIcon)
        hotLabel = itemView.findViewById(R.id.hotLabel)
        hotIcon = itemView.findViewById(R.id.hotIcon)
        commentLabel = itemView.findViewById(R.id.comLabel)
        commentIcon = itemView.findViewById(R.id.comIcon)
        deleteIcon = itemView.findViewById(R.id.deleteIcon)
        stateLabel = itemView.findViewById(R.id.stateLabel)
        updateTimeLabel = itemView.findViewById(R.id.updateTime)

        // MARK: - UI
        val gradientDrawable = GradientDrawable()
        // Color.parseColor throws IllegalArgumentException if backgroundColorCard is not a valid
        // color string; the radius of 25 is in pixels.
        gradientDrawable.setColor(Color.parseColor(DXUIParameterHelper.shared.backgroundColorCard))
        gradientDrawable.cornerRadius = 25.0f
        itemView.background = gradientDrawable
        nameLabel.setTextColor(DXUIParameterHelper.shared.textColorDark.tm_toColor())

        // MARK: - Click listener
        itemView.setOnClickListener {
            clickBlock?.invoke()
        }
        // The thumb icon, thumb label and hot label all fire thumbsUpClickBlock.
        thumbIcon.setOnClickListener {
            thumbsUpClickBlock?.invoke()
        }
        thumbLabel.setOnClickListener {
            thumbsUpClickBlock?.invoke()
        }
        hotLabel.setOnClickListener {
            thumbsUpClickBlock?.invoke()
        }
        // A layout without deleteIcon simply gets no delete handling.
        if (deleteIcon != null) {
            deleteIcon.setOnClickListener {
                deleteClickBlock?.invoke()
            }
        }
    }
}
