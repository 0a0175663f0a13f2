/*
 * Standalone extensions that tint a drawable, send a named message to page script on the main
 * thread, clip a view to rounded corners, and detach a view from its parent.
 */
package com.velvotec.tmuikit.util

import android.graphics.Outline
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.webkit.WebView

import org.json.JSONObject

import androidx.core.graphics.drawable.DrawableCompat

import com.velvotec.tmutils.TMUtils

/**
 *  染色
 */
fun Drawable.tm_renderColor(color: Int): Drawable {
    // Use the returned drawable, because the tint is set on the wrapped drawable.
    val wrapedDrawable = DrawableCompat.wrap(this)
    DrawableCompat.setTint(wrapedDrawable, color)
    return wrapedDrawable
}

/**
 *  通知webview一个消息
 */
fun WebView.tm_callCB(name: String, string: String) {
    TMUtils.runBlockInMainThread {
        // JSON quoting turns both arguments into valid script string literals, even when they
        // contain quotes or newlines.
        this.evaluateJavascript("callCB(${JSONObject.quote(name)}, ${JSONObject.quote(string)})", null)
    }
}

/**
 *  设置圆角
 */
fun View.tm_setCornerRadius(value: Float) {
    this.clipToOutline = true
    this.outlineProvider = object : ViewOutlineProvider() {
        override fun getOutline(view: View?, outline: Outline?) {
            outline?.setRoundRect(0, 0, view?.width ?: 0, view?.height ?: 0, value)
        }
    }
}

/**
 *  去除node
 */
fun View.tm_removeFromSuperView() {
    val superview = this.parent as? ViewGroup ?: return
    superview.removeView(this)
}
