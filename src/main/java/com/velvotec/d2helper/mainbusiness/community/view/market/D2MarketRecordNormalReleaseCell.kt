/*
 * View holder for a text row in the release form, exposing the title and content views. A tap
 * anywhere on the row runs clickBlock, which is read at tap time, so it can be assigned or
 * replaced after construction.
 */
package com.velvotec.d2helper.mainbusiness.community.view.market

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.velvotec.d2helper.R

class D2MarketRecordNormalReleaseCell(itemView: View) : RecyclerView.ViewHolder(itemView) {

    init {
        itemView.setOnClickListener {
            this.clickBlock?.invoke()
        }
    }

    val titleTextView: TextView?
        get() {
            return this.itemView.findViewById(R.id.market_release_cell_title)
        }

    val contentTextView: TextView?
        get() {
            return this.itemView.findViewById(R.id.market_release_cell_content)
        }

    var clickBlock: (() -> Unit)? = null

}
