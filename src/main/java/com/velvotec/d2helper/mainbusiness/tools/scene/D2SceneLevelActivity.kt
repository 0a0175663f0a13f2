/*
 * Shows an HTML page bundled in the app's assets inside a WebView, under a themed navigation bar
 * whose back item finishes the activity. onCreate styles the bar, installs a WebViewClient, shows
 * a loading view over the container and only then starts loading the page. When the WebView
 * reports that the page has finished, the client hides that loading view through the main-thread
 * helper.
 */
package com.velvotec.d2helper.mainbusiness.tools.scene

import android.graphics.Color
import android.os.Bundle
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.constraintlayout.widget.ConstraintLayout
import com.velvotec.d2helper.DXUIParameterHelper
import com.velvotec.d2helper.R
import com.velvotec.tmuikit.activity.TMBaseActivity
import com.velvotec.tmutils.TMLocalizedStringManager
import com.velvotec.tmutils.TMUtils

class D2SceneLevelActivity : TMBaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.layout_d2_webview)
        setNavigationBarBackGroundColor(Color.parseColor(DXUIParameterHelper.shared.homePageBarColor))
        setNavigationBarTextColor(Color.parseColor(DXUIParameterHelper.shared.navigationTextColor))
        title = TMLocalizedStringManager.shared().localizedString("sceneLevel")
        leftNavigationItems = (
            arrayOf(
                TMNavigationItem(
                    this.resources.getDrawable(R.drawable.back),
                    Color.parseColor(DXUIParameterHelper.shared.navigationItemColor),
                    {
                        finish()
                    }
                ))
        )

        val webView = findViewById<WebView>(R.id.webview)
        val linearLayoutContainer = findViewById<ConstraintLayout>(R.id.webViewContainer)
        // onPageFinished hides the loading view that was shown before loadUrl.
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                TMUtils.runBlockInMainThread {
                    showLoadingView(false, null, linearLayoutContainer)
                }
            }

            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?
            ): Boolean {
                // Returning false lets this WebView load every navigation itself, including links
                // inside the bundled page, instead of handing them to another app.
                return false
            }
        }

        // JavaScript is turned on so the bundled page's scripts can run, and network images are
        // allowed to load.
        webView.settings.javaScriptEnabled = true
        webView.settings.blockNetworkImage = false

        // This runs before loadUrl, so the loading view is already in place when onPageFinished
        // later hides it.
        this.showLoadingView(true, this.resources.getDrawable(R.drawable.loading_background), linearLayoutContainer)
        webView.loadUrl("file:///android_asset/sceneLevel/index.html")
    }
}
