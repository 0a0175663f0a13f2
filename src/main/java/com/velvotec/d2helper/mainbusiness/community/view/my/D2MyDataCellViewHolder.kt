/*
 * Binds one card in the user's data list. It looks up its views, gives the card and upload label
 * rounded theme-colored backgrounds, and routes taps, long presses and upload taps to optional
 * lambdas. setIsRemote marks the item as cloud ("云端") or local ("本地") and shows the upload label
 * only for local items.
 */
package com.velvotec.d2helper.mainbusiness.community.view.my

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.velvotec.d2helper.DXUIParameterHelper
import com.velvotec.d2helper.R
import com.velvotec.d2helper.tm_toColor

class D2MyDataCellViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {

    /**
     * The lambdas are read when the event fires, so an adapter can reassign them on each rebind; a
     * null lambda makes the event do nothing.
     */
    var clickBlock :(()->Unit)?=null
    var longPressClick :(()->Unit)?=null
    var uploadClick: (() -> Unit)? = null

    val imageView: ImageView = itemView.findViewById(R.id.imageView)
    val nameLabel: TextView = itemView.findViewById(R.id.nameLabel)
    val rightTopLabel: TextView = itemView.findViewById(R.id.right_top_label)
    val uploadLabel: TextView = itemView.findViewById(R.id.upload_label)
    val updateTimeLabel: TextView = itemView.findViewById(R.id.updateTime)

    init {
        nameLabel.setTextColor(DXUIParameterHelper.shared.textColorDark.tm_toColor())

        val constantBackgroundColorDrawable = GradientDrawable()
        constantBackgroundColorDrawable.setColor(Color.parseColor(DXUIParameterHelper.shared.backgroundColorCard))
        constantBackgroundColorDrawable.cornerRadius = 25f
        itemView.background = constantBackgroundColorDrawable

        val btnBackgroundColorDrawable = GradientDrawable()
        btnBackgroundColorDrawable.setColor(Color.parseColor(DXUIParameterHelper.shared.buttonColor))
        btnBackgroundColorDrawable.cornerRadius = 25f
        uploadLabel.background = btnBackgroundColorDrawable

        // Hidden until setIsRemote(false) runs; INVISIBLE keeps its layout space so the card does
        // not shift.
        uploadLabel.visibility = View.INVISIBLE

        uploadLabel.setOnClickListener {
            uploadClick?.invoke()
        }
        itemView.setOnClickListener {
            clickBlock?.invoke()
        }
        itemView.setOnLongClickListener {
            longPressClick?.invoke()
            // Returning true consumes the long press even when longPressClick is null, so no
            // ordinary click follows it.
            true
        }
    }

    fun setIsRemote(isRemote:Boolean){
        // Cloud items get a blue label and no upload option, while local items get a beige label
        // and a visible upload label.
        if (isRemote){
            rightTopLabel.setText("云端")
            rightTopLabel.setTextColor(Color.parseColor("#00BFFF"))
            uploadLabel.visibility = View.INVISIBLE
        }
        else{
            rightTopLabel.setText("本地")
            rightTopLabel.setTextColor(Color.parseColor("#ECE0C8"))
            uploadLabel.visibility = View.VISIBLE
        }
    }

}
