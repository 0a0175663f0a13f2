/*
 * Shows a web page loaded from DXLoginUtils.policyUrl inside the app, under a themed navigation
 * bar whose only left item finishes the activity. All colors are read from
 * DXUIParameterHelper.shared, and Color.parseColor throws IllegalArgumentException if any of those
 * strings is not a valid color.
 */
package com.velvotec.d2helper.mainbusiness

import android.graphics.Color
import android.os.Bundle
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import com.velvotec.d2helper.DXUIParameterHelper
import com.velvotec.d2helper.R
import com.velvotec.d2helper.mainbusiness.ugc.DXLoginUtils
import com.velvotec.d2helper.tm_toColor
import com.velvotec.tmuikit.activity.TMBaseActivity

class PolicyActivity: TMBaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.layout_d2_webview)
        setNavigationBarBackGroundColor(Color.parseColor(DXUIParameterHelper.shared.homePageBarColor))
        setNavigationBarTextColor(Color.parseColor(DXUIParameterHelper.shared.navigationTextColor))
        title = "隐私政策"
        leftNavigationItems = (
            arrayOf(TMBaseActivity.TMNavigationItem(resources.getDrawable(R.drawable.back),
                Color.parseColor(DXUIParameterHelper.shared.navigationItemColor), this::finish)
            )
        )

        val webView: WebView = findViewById(R.id.webview)
        webView.webViewClient = object: WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                // Returning false keeps every link navigation inside this WebView instead of
                // handing it to another app.
                return false
            }
        }
        with (webView.settings) {
            javaScriptEnabled = true
            // False means images are fetched over the network along with the page.
            blockNetworkImage = false
        }
        // The theme color is set before loadUrl, so it shows while the page is still loading.
        webView.setBackgroundColor(DXUIParameterHelper.shared.backgroundColorNormal.tm_toColor())
        webView.loadUrl(DXLoginUtils.policyUrl)

    }
}
