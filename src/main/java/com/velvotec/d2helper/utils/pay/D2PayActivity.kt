/*
 * Lays out a membership offer from the subclass's config and turns each action into a button that
 * reports its index to onBuyButtonClick. Subclasses end a purchase with handleBuySuccess, which
 * closes the screen with RESULT_OK, or with handleBuyError, which leaves the screen open and shows
 * a long toast.
 */
package com.velvotec.d2helper.utils.pay

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.velvotec.d2helper.R
import com.velvotec.tmuikit.activity.TMBaseActivity

/**
 * The membership screen: the subclass's offer (title, description, icon) and one button per buy
 * option; a tap goes to onBuyButtonClick with the option's index.
 */
abstract class D2PayActivity : TMBaseActivity() {

    class Config(
        val title: String,
        val description: String,
        val icon: Drawable,
        val actions: Array<String>
    )

    abstract val config: Config?

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.d2_pay)
        /**
         * A null config leaves the layout unfilled, with no buttons.
         */
        val config = config ?: return
        findViewById<ImageView>(R.id.pay_icon).setImageDrawable(config.icon)
        findViewById<TextView>(R.id.pay_title).text = config.title
        findViewById<TextView>(R.id.pay_description).text = config.description
        val buttons = findViewById<LinearLayout>(R.id.pay_buttons)
        /**
         * Buttons follow the order of actions, so the index a subclass receives is the position in
         * that array.
         */
        config.actions.forEachIndexed { index, action ->
            buttons.addView(Button(this).apply {
                text = action
                setOnClickListener { onBuyButtonClick(index) }
            })
        }
    }

    open fun onBuyButtonClick(index: Int) {}

    fun handleBuySuccess() {
        Toast.makeText(this, "购买成功", Toast.LENGTH_SHORT).show()
        setResult(RESULT_OK)
        finish()
    }

    fun handleBuyError(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show()
    }
}
