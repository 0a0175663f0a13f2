/*
 * Holds the views of a rune card and gives the item a rounded card background. A click anywhere on
 * the item runs clickBlock, which the bind code sets for each position.
 */
package com.velvotec.d2helper.mainbusiness.item.view

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velvotec.d2helper.DXUIParameterHelper
import com.velvotec.d2helper.R

open class D2RuneCellViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val imageView: ImageView = itemView.findViewById(R.id.rune_cell_imageView)
    val nameLabel: TextView = itemView.findViewById(R.id.rune_cell_title)
    val enNameLabel: TextView = itemView.findViewById(R.id.rune_cell_en_title)
    val levelLabel: TextView = itemView.findViewById(R.id.rune_cell_level)
    val weapon: TextView = itemView.findViewById(R.id.rune_cell_weapon)
    val armor: TextView = itemView.findViewById(R.id.rune_cell_armor)

    /**
     * Read at click time, so rebinding swaps the action without re-registering the listener; null
     * makes clicks do nothing.
     */
    var clickBlock: (() -> Unit)? = null

    init {
        val drawable = GradientDrawable()
        drawable.setColor(Color.parseColor(DXUIParameterHelper.shared.backgroundColorCard))
        drawable.cornerRadius = 25f
        itemView.background = drawable
        itemView.setOnClickListener {
            this.clickBlock?.invoke()
        }
    }
}
