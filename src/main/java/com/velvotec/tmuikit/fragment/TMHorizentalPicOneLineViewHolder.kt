/*
 * Caches the views of a row with an avatar, a decoration image, two text lines and a trailing
 * image, and forwards row taps to clickBlock. The adapter assigns clickBlock on each bind, and
 * while it is null, taps do nothing.
 */
package com.velvotec.tmuikit.fragment

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.velvotec.tmuikit.R

class TMHorizentalPicOneLineViewHolder(itemView: View) :
    RecyclerView.ViewHolder(itemView) {
    
    val avaImageView: ImageView = itemView.findViewById(R.id.ti_ol_ava)
    val decImageView: ImageView = itemView.findViewById(R.id.ti_ol_dec)
    val mainLabel: TextView = itemView.findViewById(R.id.ti_ol_main_title)
    val subLabel: TextView = itemView.findViewById(R.id.ti_ol_sub_title)
    val trailImageView: ImageView = itemView.findViewById(R.id.ti_ol_trail_pic)
    
    var clickBlock: (() -> Unit)? = null
    
    init {
        itemView.setOnClickListener {
            clickBlock?.let { it() }
        }
    }
}
