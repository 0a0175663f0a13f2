/*
 * Shows one web page in a WebView that fills the activity. start() packs url, title and fullScreen
 * into the Intent, and onCreate reads them back. The hardware back key and the left navigation
 * item both step back through the WebView's page history first. Only when no history is left does
 * the key go to default handling, or the item finish the activity. In full-screen mode the action
 * bar is hidden and a round floating button that always finishes is laid over the page.
 */
package com.velvotec.tmuikit.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.KeyEvent
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat

import com.velvotec.tmuikit.R
import com.velvotec.tmuikit.util.TMUIUtils
import com.velvotec.tmuikit.util.tm_renderColor
import com.velvotec.tmuikit.util.tm_setCornerRadius
import com.velvotec.tmutils.TMUtils

class TMNormalWebActivity : TMBaseActivity() {

    // 返回
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Only the key-down half (action 0, ACTION_DOWN) steps back in history. The key-up,
            // and any press with no history left, go to super for default handling.
            if (event?.action == 0) {
                val webView = findViewById<WebView>(R.id.webview) ?: return super.onKeyDown(keyCode, event)

                if (webView.canGoBack()) {
                    webView.goBack()

                    return true
                }
            }
        }

        return super.onKeyDown(keyCode, event)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.webview_page)
        setNavigationBarBackGroundColor(Color.parseColor("#11110F"))
        setNavigationBarTextColor(Color.parseColor("#F3E6D0"))

        val webView = findViewById<WebView>(R.id.webview) ?: return
        // The back item walks the page history first and closes the activity only once the WebView
        // cannot go back, matching onKeyDown.
        leftNavigationItems = (arrayOf(
            TMNavigationItem(TMUtils.getDrawableInAPP(R.drawable.back), Color.parseColor("#F3E6D0"), {
                if (webView.canGoBack()) {
                    webView.goBack()
                } else {
                    this.finish()
                }
            })
        ))

        webView.webViewClient = (object : WebViewClient() {
            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?
            ): Boolean {
                // Returning false lets the WebView load every link itself, so navigation stays
                // inside this page and builds the history that canGoBack reads.
                return false
            }
        })

        webView.settings.javaScriptEnabled = true
        webView.settings.blockNetworkImage = false
        webView.settings.domStorageEnabled = true
        // Secure pages will not load plain-HTTP subresources.
        webView.settings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW

        webView.setBackgroundColor(Color.BLACK)

        // A null title extra, which start() sends by default, becomes an empty title.
        title = intent?.getStringExtra("title") ?: ""

        webView.loadUrl(intent?.getStringExtra("url") ?: "")

        val hideNav = intent?.getBooleanExtra("fullScreen", false) ?: false
        if (hideNav) {
            supportActionBar?.hide()

            // If the container is missing, the action bar stays hidden and no button is added.
            val container = findViewById<ConstraintLayout>(R.id.webViewContainer) ?: return
            val button = ImageView(this)
            val padding = TMUIUtils.DPToPX(8.0F)
            button.setPadding(padding, padding, padding, padding)
            button.setImageDrawable(
                ResourcesCompat.getDrawable(this.resources, R.drawable.back, null)?.tm_renderColor(Color.BLACK)
            )
            button.setBackgroundColor(Color.parseColor("#F4D144"))
            // Unlike the navigation item, this button finishes at once without walking back
            // through page history.
            button.setOnClickListener {
                this.finish()
            }

            val size = TMUIUtils.DPToPX(44.0F)
            // The radius is half of the 44dp side length.
            button.tm_setCornerRadius(size / 2.0f)

            // Pinned 64dp above the bottom and 34dp from the start edge of the container, so it
            // floats over the page.
            val params = ConstraintLayout.LayoutParams(size, size)
            params.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
            params.bottomMargin = TMUIUtils.DPToPX(64.0F)

            params.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
            params.marginStart = TMUIUtils.DPToPX(34.0F)

            container.addView(button, params)
        }
    }

    companion object {
        /**
         * Only url is required; title defaults to null and fullScreen to false.
         */
        fun start(context: Context, url: String, title: String? = null, fullScreen: Boolean = false) {
            val intent = Intent(context, TMNormalWebActivity::class.java)
            intent.putExtra("url", url)
            intent.putExtra("title", title)
            intent.putExtra("fullScreen", fullScreen)
            context.startActivity(intent)
        }
    }
}
