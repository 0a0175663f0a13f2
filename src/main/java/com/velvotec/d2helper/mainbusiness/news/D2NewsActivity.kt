/*
 * Shows a news web page inside the app's themed screen. onCreate colours and titles the bar,
 * configures a WebView and loads the start page that homeURL picks for the user's language. A
 * custom WebViewClient hides the loading view once a page starts, keeps link navigation inside the
 * WebView, and injects a script on each resource load that strips the page's own header and
 * footer. The back item closes the activity and the home item reloads the start page.
 */
package com.velvotec.d2helper.mainbusiness.news

import android.graphics.Color
import android.os.Bundle
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.graphics.Bitmap

import androidx.constraintlayout.widget.ConstraintLayout

import com.velvotec.d2helper.DXUIParameterHelper
import com.velvotec.d2helper.R
import com.velvotec.d2helper.tm_toColor
import com.velvotec.tmuikit.activity.TMBaseActivity
import com.velvotec.tmutils.TMLanguage
import com.velvotec.tmutils.TMLocalizedStringManager
import com.velvotec.tmutils.TMRegionManager

class D2NewsActivity: TMBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_d2_webview)
        // 设置背景颜色
        setNavigationBarBackGroundColor(
            Color.parseColor(DXUIParameterHelper.shared.homePageBarColor)
        )
        setNavigationBarTextColor(
            Color.parseColor(DXUIParameterHelper.shared.navigationTextColor)
        )

        title = TMLocalizedStringManager.shared().localizedString("news")

        leftNavigationItems = (
            arrayOf(
                TMNavigationItem(
                resources.getDrawable(R.drawable.back),
                    Color.parseColor(DXUIParameterHelper.shared.navigationItemColor),
                    {
                        finish()
                    }
                )
            )
        )
        // The layout must contain R.id.webview, because the client setup below uses !! on it and
        // would throw otherwise.
        val webView: WebView? = findViewById(R.id.webview)
        webView?.settings?.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
        val webViewContainer: ConstraintLayout? = findViewById(R.id.webViewContainer)
        webView!!.webViewClient = object : WebViewClient() {
            override fun onLoadResource(view: WebView?, url: String?) {
                super.onLoadResource(view, url)
                // This runs on every resource load, so each run removes the two elements if they
                // are present and starts another 2-second interval, which also catches elements
                // that are added later.
                view?.evaluateJavascript("""
                    function removeHB() {
                        var ele = document.querySelector(".Navbar-container");
                        if (ele) ele.parentElement.removeChild(ele);
                        var ele = document.querySelector("#global-navbar-footer");
                        if (ele) ele.parentElement.removeChild(ele);
                    };
                    removeHB();setInterval(removeHB, 2000);
                """.trimIndent(), null)
            }

            override fun onPageStarted(
                view: WebView?,
                url: String?,
                favicon: Bitmap?
            ) {
                super.onPageStarted(view, url, favicon)
                // The loading overlay is hidden as soon as navigation begins, not when the page
                // finishes loading.
                showLoadingView(false, null, webViewContainer)
            }
            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?
            ): Boolean {
                // Returning false lets the WebView load every link itself instead of handing it to
                // another app.
                return false
            }
        }
        // JavaScript must be enabled for the injected cleanup script to run.
        webView.settings.javaScriptEnabled = true
        webView.settings.blockNetworkImage = false
        // The overlay is shown before loadUrl, so it covers the container until onPageStarted
        // hides it.
        showLoadingView(true, resources.getDrawable(R.drawable.loading_background), webViewContainer)
        webView?.loadUrl(homeURL(TMRegionManager.shared().userLanguage()))
        webView?.setBackgroundColor(
            DXUIParameterHelper.shared.backgroundColorNormal.tm_toColor()
        )
        rightNavigationItems = (
            arrayOf(
                TMNavigationItem(
                    resources.getDrawable(R.drawable.web_home),
                    Color.parseColor(DXUIParameterHelper.shared.navigationItemColor),
                    {
                        // The language is read again at tap time, so the current user language
                        // picks the page.
                        webView.loadUrl(homeURL(TMRegionManager.shared().userLanguage()))
                    }
                )
            )
        )
    }

    /**
     * Each language maps to its own start page; for example, ChineseT gives the zh-tw news page.
     */
    private fun homeURL(language: TMLanguage): String {
        return when (language) {
            TMLanguage.ChineseS -> {
                "https://d2.blizzard.cn/news/"
            }
            TMLanguage.ChineseT -> {
                "https://news.blizzard.com/zh-tw/diablo2"
            }
            TMLanguage.EnglishUS -> {
                "https://news.blizzard.com/en-us/diablo2"
            }
            TMLanguage.Korean -> {
                "https://news.blizzard.com/ko-kr/diablo2"
            }
        }
    }
}
