/*
 * Holds a row's text and image views and forwards taps on the whole row to clickBlock;
 * setDecorationColors gives the image a rounded, bordered gradient background.
 */
package com.velvotec.tmuikit.fragment

import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velvotec.tmuikit.R
import com.velvotec.tmuikit.util.TMUIUtils

class TMVerticalPicAndTextViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
    val textView = itemView.findViewById<TextView>(R.id.textView)!!
    val imageView = itemView.findViewById<ImageView>(R.id.imageView)!!
    fun setDecorationColors(
        borderColor: Int, // normal state border color
        gradientColors: IntArray // normal state background gradient color
    ) {
        // The gradient runs from bottom-left to top-right; the 1dp stroke is converted to pixels,
        // while the corner radius of 14 is applied as raw pixels.
        val dg = GradientDrawable(GradientDrawable.Orientation.BL_TR, gradientColors)
        dg.setStroke(TMUIUtils.DPToPX(1f), borderColor)
        dg.cornerRadius = 14f
        imageView.background = dg
    }

    var clickBlock: (() -> Unit)? = null
    init {
        itemView.setOnClickListener {
            clickBlock?.invoke()
        }
    }
}
