/*
 * Holds the four text views of a two-line row, found by id at construction, and forwards any tap
 * on the row to clickBlock; a tap does nothing while it is null.
 */
package com.velvotec.tmuikit.fragment

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velvotec.tmuikit.R

class TMTwoLineViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
    val ltTextView = itemView.findViewById<TextView>(R.id.ci_tl_lt)!!
    val lbTextView = itemView.findViewById<TextView>(R.id.ci_tl_lb)!!
    val rtTextView = itemView.findViewById<TextView>(R.id.ci_tl_rt)!!
    val rbTextView = itemView.findViewById<TextView>(R.id.ci_tl_rb)!!
    var clickBlock: (() -> Unit)? = null
    init {
        itemView.setOnClickListener {
            clickBlock?.invoke()
        }
    }
}
