/*
 * Renders the policy prompt inflated from XML and forwards its three taps to closures that the
 * host activity assigns after inflation. A tap whose closure is still null does nothing. The view
 * only styles itself and wires its listeners. Dismissing the prompt, saving the answer and
 * navigation stay with the host.
 */
package com.velvotec.d2helper

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.text.Html
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout

class PolicyInfoView (context: Context, attrs: AttributeSet) :
    ConstraintLayout(context, attrs) {

    var confirmClosure : (() -> Unit)? = null
    var cancelClosure : (() -> Unit)? = null
    var openPolicyClosure : (() -> Unit)? = null

    /**
     * Runs after the XML children are attached, so findViewById can reach them here.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()

        val roundedBackground = GradientDrawable()
        roundedBackground.setColor(Color.LTGRAY)
        roundedBackground.cornerRadius = 25f
        findViewById<View>(R.id.white_container).background = roundedBackground

        // An empty listener consumes taps on the overlay so they do not reach the views beneath
        // it.
        this.setOnClickListener {  }

        val content : TextView = findViewById(R.id.policy_content);
        // The whole text view is clickable, not only the styled span, and a tap anywhere on it
        // opens the policy through openPolicyClosure.
        content.text = Html.fromHtml ("本应用尊重并保护所有用户的个人隐私权。为了给您提供更好的服务，本应用会按照隐私政策的规定保护您的个人信息。可阅读<span style='color: blue'>隐私政策</span>。 ")
        content.setOnClickListener {
            openPolicyClosure?.invoke()
        }

        findViewById<Button>(R.id.confirm_btn)?.let {
            it.setOnClickListener {
                confirmClosure?.invoke()
            }
        }

        findViewById<Button>(R.id.cancel_btn)?.let {
            it.setOnClickListener {
                cancelClosure?.invoke()
            }
        }
    }
}
