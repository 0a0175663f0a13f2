/*
 * Shows a news site inside a WebView as one tab of a tabbed activity, stripping the page's own
 * header and footer with injected script. On view creation the WebView is configured, then either
 * restored from the state saved at the last pause or sent to the home page for the user's
 * language. A home button is put in the activity's right navigation area. After each page
 * finishes, the left area gets a back button only while this fragment is the shown tab and the
 * WebView has history. On view destruction the navigation items kept in fields are written back to
 * the activity.
 */
package com.velvotec.d2helper.mainbusiness.news

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.fragment.app.Fragment

import com.velvotec.d2helper.DXUIParameterHelper
import com.velvotec.d2helper.R
import com.velvotec.d2helper.tm_toColor
import com.velvotec.tmuikit.activity.TMBaseActivity
import com.velvotec.tmuikit.activity.TMTabBarActivity
import com.velvotec.tmutils.TMLanguage
import com.velvotec.tmutils.TMRegionManager

class D2NewsFragment: Fragment() {
    /**
     * Filled in onPause and read in the next onViewCreated, so switching away and back keeps the
     * page and its history while this fragment instance lives; it is not put in the saved-instance
     * Bundle.
     */
    private var webviewState: Bundle? = null
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.layout_d2_webview, container, false)
    }

    /**
     * Both arrays are recorded in onViewCreated, and onDestroyView writes them back to the
     * activity, skipping any that are still null.
     */
    private var lastRightNavItems: Array<TMBaseActivity.TMNavigationItem>? = null
    private var lastLeftNavItems: Array<TMBaseActivity.TMNavigationItem>? = null
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs in onViewCreated because configWebview finds the WebView through the fragment's
        // view, which exists only after onCreateView returns.
        configWebview()
        val webview = view.findViewById<WebView>(R.id.webview)
        if (webviewState != null) {
            webview?.restoreState(webviewState!!)
        } else {
            webview?.loadUrl(homeURL(TMRegionManager.shared().userLanguage()))
            // Clearing history right after the first load keeps canGoBack false on the home page,
            // so onPageFinished shows no back button there.
            webview?.clearHistory()
        }
        (activity as? TMTabBarActivity)?.also {
            it.rightNavigationItems = arrayOf(
                TMBaseActivity.TMNavigationItem(resources.getDrawable(R.drawable.web_home),Color.parseColor(DXUIParameterHelper.shared.navigationItemColor), {
                    view.findViewById<WebView>(R.id.webview)?.apply {
                        loadUrl(homeURL(TMRegionManager.shared().userLanguage()))
                    }
                })
            ).also { _ ->
                lastRightNavItems = it.rightNavigationItems
            }
            lastLeftNavItems = it.leftNavigationItems
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        (activity as? TMTabBarActivity)?.also {
            lastLeftNavItems?.also { lnv-> it.leftNavigationItems = lnv  }
            lastRightNavItems?.also { lnv-> it.rightNavigationItems = lnv }

        }
    }

    private fun configWebview() {
        val webview = view?.findViewById<WebView>(R.id.webview)
        webview?.let {
            // Mixed content is allowed so http resources on https pages still load, and JavaScript
            // must be on for the injected script below to run.
            it.settings?.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
            it.settings?.blockNetworkImage = false
            it.settings?.javaScriptEnabled = true
            it.webViewClient = object : WebViewClient() {
                override fun onLoadResource(view: WebView?, url: String?) {
                    super.onLoadResource(view, url)
                    // Strip the site's navbar and footer, and keep doing so as content loads
                    view?.evaluateJavascript(
                        "function removeHB() {\n" +
                                "    var ele = document.querySelector(\".Navbar-container\");\n" +
                                "    if (ele) ele.parentElement.removeChild(ele);\n" +
                                "    var ele = document.querySelector(\"#global-navbar-footer\");\n" +
                                "    if (ele) ele.parentElement.removeChild(ele);\n" +
                                "};\n" +
                                "removeHB();" +
                                "setInterval(removeHB, 2000);",
                        null
                    )
                }

                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                    (activity as? TMTabBarActivity)?.also {
                        // This check keeps a page that finishes in a hidden tab from replacing
                        // another tab's left navigation items.
                        if ((it.currentContent() == this@D2NewsFragment)) {
                            if (view != null && view.canGoBack()) {
                                it.leftNavigationItems = arrayOf(
                                    TMBaseActivity.TMNavigationItem(
                                        this@D2NewsFragment.resources.getDrawable(R.drawable.back),
                                        Color.parseColor(DXUIParameterHelper.shared.navigationItemColor),
                                        {
                                            // Going back loads a page whose onPageFinished decides
                                            // again whether the back button stays.
                                            view.goBack()
                                        }
                                    )
                                )
                            } else {
                                // An empty array removes the back button once the WebView has no
                                // history.
                                it.leftNavigationItems = arrayOf()
                            }
                        }
                    }
                }

                override fun shouldOverrideUrlLoading(
                    view: WebView?,
                    request: WebResourceRequest?
                ): Boolean {
                    // Returning false lets the WebView load every link itself rather than handing
                    // it to another app.
                    return false
                }
            }
            it.setBackgroundColor(DXUIParameterHelper.shared.backgroundColorNormal.tm_toColor())
        }
    }


    fun homeURL(language: TMLanguage): String {
        // As an expression this when must cover every TMLanguage value. Both Chinese variants map
        // to one page, so ChineseS also gets the zh-tw page.
        return when(language) {
            TMLanguage.EnglishUS -> {
                "https://news.blizzard.com/en-us/diablo2"
            }
            TMLanguage.ChineseS,
            TMLanguage.ChineseT-> {
                "https://news.blizzard.com/zh-tw/diablo2"
            }
            TMLanguage.Korean -> {
                "https://news.blizzard.com/ko-kr/diablo2"
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Each pause replaces the saved state with a fresh Bundle, and if the view is already gone
        // that Bundle stays empty.
        webviewState = Bundle().also {
            view?.findViewById<WebView>(R.id.webview)?.saveState(it)
        }
    }
}
