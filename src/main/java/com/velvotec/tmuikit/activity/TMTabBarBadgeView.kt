/*
 * A constraint layout that, after inflation, gives its child badge text view a rounded red
 * background and lets callers replace the badge text. Both steps look the child up by id and do
 * nothing if it is missing.
 */
package com.velvotec.tmuikit.activity

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.velvotec.tmuikit.R
import com.velvotec.tmuikit.util.TMUIUtils

class TMTabBarBadgeView : ConstraintLayout {

    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet) {
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        val badgeTextView: TextView? = findViewById(R.id.tm_uikit_bar_badge_textView)

        val shape = GradientDrawable()
        shape.setColor(Color.parseColor("#AE4336"))
        // The 10 dp radius is converted to pixels so the pill keeps its shape on every screen
        // density.
        shape.cornerRadius = TMUIUtils.DPToPX(10.0f).toFloat()
        badgeTextView?.let {
            it.background = shape
        }
    }

    public fun setBadgeText(str: String) {
        val badgeTextView: TextView = findViewById(R.id.tm_uikit_bar_badge_textView) ?: return
        badgeTextView.setText(str)
    }

}
