/*
 * Binds one RecyclerView row showing an image with main, detail and subtitle text, plus an
 * optional right title. Views are looked up once at construction, and a tap on the row runs
 * whatever clickBlock the adapter set last.
 */
package com.velvotec.tmuikit.fragment

import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.velvotec.tmuikit.R
import com.velvotec.tmuikit.util.TMUIUtils

class TMHorizentalPicAndTwoLineViewHolder(itemView: View) :
    RecyclerView.ViewHolder(itemView) {
    
    val imageView: ImageView = itemView.findViewById(R.id.avaView)
    val nameLabel: TextView = itemView.findViewById(R.id.mainTitle)
    val detailLabel: TextView = itemView.findViewById(R.id.detailTitle)
    val subTitleLabel: TextView = itemView.findViewById(R.id.subTitle)
    /**
     * Nullable because the inflated layout may lack this id, so callers must null-check it.
     */
    val rightTitle: TextView? = itemView.findViewById(R.id.rightTitle)
    
    var clickBlock: (() -> Unit)? = null
    
    init {
        itemView.setOnClickListener {
            clickBlock?.let { it() }
        }
    }
    
    fun setDecorationColors(borderColor: Int, gradientColors: IntArray) {
        //Create a new GradientDrawable with the specified colors
        val gd = GradientDrawable(
            GradientDrawable.Orientation.BL_TR, gradientColors
        )
        //Add a 1dp border and rounded corners, then use it as the image view background
        gd.setStroke(TMUIUtils.DPToPX(1F), borderColor)
        // This radius is a raw pixel value, while the stroke width above is converted from dp.
        gd.cornerRadius = 14F
        imageView.background = gd
    }
}
