/*
 * Keeps the host activity's left navigation item in step with the WebView's page history. After
 * each page load, the WebViewClient sets a back item on a TMBaseActivity host when history exists,
 * or clears it. preferredLeftNavigationItems computes the same answer on request, and
 * dispatchKeyEvent consumes back presses that step back a page. Pulling to refresh only calls
 * refreshBlock, and the fragment never reloads the WebView itself. setRefreshing only toggles the
 * spinner.
 */
package com.velvotec.tmuikit.activity

import android.graphics.Color
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.velvotec.tmuikit.R
import com.velvotec.tmuikit.util.TMUIUtils

/**
 * Web page shown as a tab. Pull to refresh is on only when refreshBlock is given, and
 * hideActionBar also stops the host bar from being updated after each page load. The defaults
 * let the framework restore the fragment; the tab bar then replaces it with a fresh one.
 */
class TMNormalWebFragment(
    val url: String = "",
    private val hideActionBar: Boolean = false,
    val refreshBlock: (() -> Unit)? = null
): Fragment(), TMTabBarItemFragmentDelegate {
    /**
     * Looked up on every call, so it returns null before the view is created or after it is
     * destroyed.
     */
    private fun getWebView(): WebView? {
        return view?.findViewById(R.id.webview)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.webview_page, container, false)
    }

    /**
     * Posts to the UI thread, so it can be called from any thread. It does nothing while no
     * activity is attached.
     */
    fun setRefreshing(value: Boolean) {
        this.activity?.runOnUiThread {
            this.view?.findViewById<SwipeRefreshLayout?>(R.id.webview_refresh)?.isRefreshing = value
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val webView = getWebView() ?: return

        webView.webViewClient = (object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // With a hidden action bar, the host's navigation items are left untouched.
                if (hideActionBar) return

                // Only a TMBaseActivity host has navigation items; any other host is skipped.
                val act = activity as? TMBaseActivity ?: return
                if (webView.canGoBack()) {
                    act.leftNavigationItems = (arrayOf(
                        TMBaseActivity.TMNavigationItem(TMUIUtils.getDrawable(resources, R.drawable.back), Color.parseColor("#F3E6D0"), {
                            webView.goBack()
                        })
                    ))
                } else {
                    // The empty array removes the back item once history runs out, e.g. after
                    // going back to the first page.
                    act.leftNavigationItems = (arrayOf())
                }
            }

            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?
            ): Boolean {
                return false
            }
        })

        webView.settings.javaScriptEnabled = true
        webView.settings.blockNetworkImage = false
        webView.settings.domStorageEnabled = true
        webView.settings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW

        webView.setBackgroundColor(Color.BLACK)
        webView.loadUrl(this.url)

        val layout = view.findViewById<SwipeRefreshLayout?>(R.id.webview_refresh)
        // Pull to refresh is disabled when no refreshBlock is given.
        layout?.isEnabled = refreshBlock != null
        layout?.setOnRefreshListener {
            refreshBlock?.invoke()
        }
    }

    /**
     * Gives the same back item as onPageFinished, but from the current history at the time of
     * asking. The click looks the WebView up again, so it does nothing once the view is gone.
     */
    override fun preferredLeftNavigationItems(): Array<TMBaseActivity.TMNavigationItem> {
        val webView = getWebView()
        if (webView?.canGoBack() == true) {
            return arrayOf(
                TMBaseActivity.TMNavigationItem(TMUIUtils.getDrawable(resources, R.drawable.back), Color.parseColor("#F3E6D0"), {
                    getWebView()?.goBack()
                })
            )
        }

        return arrayOf()
    }

    override fun isHiddenActionBar(): Boolean = hideActionBar

    override fun dispatchKeyEvent(event: KeyEvent?): Boolean {
        if (event?.keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.action == 0) {
                // Without a view there is nothing to go back in, so the key is left unconsumed.
                val webview = getWebView() ?: return false
                if (webview.canGoBack()) {
                    getWebView()?.goBack()
                    return true
                }
            }
        }

        return false
    }

    /**
     * This tab adds no right-side items.
     */
    override fun perferedRightNavigationItems(): Array<TMBaseActivity.TMNavigationItem> = arrayOf()
}
