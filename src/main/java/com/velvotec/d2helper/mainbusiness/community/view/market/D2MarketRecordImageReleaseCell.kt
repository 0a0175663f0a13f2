/*
 * View holder for an image slot in the release form. A tap on the row runs clickBlock, and
 * setImage either shows a bitmap with its close button or clears both. Each view property calls
 * findViewById on every access and is null if the layout lacks that id.
 */
package com.velvotec.d2helper.mainbusiness.community.view.market

import android.graphics.Bitmap
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.velvotec.d2helper.R

class D2MarketRecordImageReleaseCell(itemView: View) : RecyclerView.ViewHolder(itemView) {

    init {
        itemView.setOnClickListener {
            this.clickBlock?.invoke()
        }
    }

    val titleTextView: TextView?
        get() {
            return this.itemView.findViewById(R.id.market_release_cell_title)
        }

    val closeBtn: ImageButton?
        get() {
            return this.itemView.findViewById(R.id.market_release_img_close)
        }

    val imageView: ImageView?
        get() {
            return this.itemView.findViewById(R.id.market_release_image)
        }

    var clickBlock: (() -> Unit)? = null

    fun setImage(bitmap: Bitmap?) {
        if (bitmap != null) {
            this.imageView?.setImageBitmap(bitmap)
            this.closeBtn?.visibility = View.VISIBLE
        } else {
            this.imageView?.setImageDrawable(null)
            // INVISIBLE hides the close button but keeps its space, so the layout does not shift.
            this.closeBtn?.visibility = View.INVISIBLE
        }
    }

}
