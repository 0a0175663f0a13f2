/*
 * Holds the title, trailing image and divider of a single-line text row. A tap on the row invokes
 * clickBlock if one is set and otherwise does nothing.
 */
package com.velvotec.tmuikit.fragment

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.velvotec.tmuikit.R

class TMHorizentalTextOneLineViewHolder(itemView: View) :
  RecyclerView.ViewHolder(itemView) {
    
    val mainLabel: TextView = itemView.findViewById(R.id.ti_ol_main_title)
    val trailImageView: ImageView = itemView.findViewById(R.id.ti_ol_trail_pic)
    val splitLineView: View = itemView.findViewById(R.id.ti_ol_split)
    var clickBlock: (() -> Unit)? = null
    
    init {
        itemView.setOnClickListener {
            clickBlock?.let { it() }
        }
    }
}
