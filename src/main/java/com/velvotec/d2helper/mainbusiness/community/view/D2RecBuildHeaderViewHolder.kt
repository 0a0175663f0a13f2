/*
 * Header with three tab labels: the tapped label turns amber, the others gray, and then the tab
 * index 0, 1 or 2 is passed to clickBlock. The selection lives only in the label colors, and
 * nothing stores the current index.
 */
package com.velvotec.d2helper.mainbusiness.community.view

import android.graphics.Color
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.velvotec.d2helper.R

class D2RecBuildHeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    val label1: TextView
    val label2: TextView
    val label3: TextView
    private val normalColor = Color.parseColor("#808080")
    private val highlightColor = Color.parseColor("#FAB100")

    var clickBlock: ((Int) -> Unit)? = null

    init {
        label1 = itemView.findViewById(R.id.label1)
        label2 = itemView.findViewById(R.id.label2)
        label3 = itemView.findViewById(R.id.label3)

        // MARK: - Click listener
        label1.setOnClickListener {
            // Colors change before the callback runs, so the highlight updates even when
            // clickBlock is null.
            changeUIForIndexChange(0)
            clickBlock?.invoke(0)
        }
        label2.setOnClickListener {
            changeUIForIndexChange(1)
            clickBlock?.invoke(1)
        }
        label3.setOnClickListener {
            changeUIForIndexChange(2)
            clickBlock?.invoke(2)
        }
        // Starts with the first tab highlighted without invoking clickBlock.
        changeUIForIndexChange(0)
    }

    /**
     * Any index outside 0 to 2 leaves all three colors unchanged.
     */
    private fun changeUIForIndexChange(index: Int) {
        when (index) {
            0 -> {
                label1.setTextColor(highlightColor)
                label2.setTextColor(normalColor)
                label3.setTextColor(normalColor)
            }
            1 -> {
                label1.setTextColor(normalColor)
                label2.setTextColor(highlightColor)
                label3.setTextColor(normalColor)
            }
            2 -> {
                label1.setTextColor(normalColor)
                label2.setTextColor(normalColor)
                label3.setTextColor(highlightColor)
            }
        }
    }
}
