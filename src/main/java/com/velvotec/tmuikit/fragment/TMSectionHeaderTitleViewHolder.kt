/*
 * Caches a section header row's title TextView; construction throws if the layout lacks that id.
 */
package com.velvotec.tmuikit.fragment

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velvotec.tmuikit.R

class TMSectionHeaderTitleViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
    val titleView = itemView.findViewById<TextView>(R.id.textView)!!
}
