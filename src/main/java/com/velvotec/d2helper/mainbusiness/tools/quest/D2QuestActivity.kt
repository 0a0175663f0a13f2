/*
 * Shows the quest guide by loading a bundled HTML page in a WebView and injecting two scripts once
 * it finishes loading. The first is quest data chosen by the user's language. The second builds a
 * Vue app whose state holds that data, the selected act and a selected quest index per act. A
 * loading view covers the container until both scripts have run.
 */
package com.velvotec.d2helper.mainbusiness.tools.quest

import android.graphics.Color
import android.os.Bundle
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.constraintlayout.widget.ConstraintLayout
import com.velvotec.d2helper.DXUIParameterHelper
import com.velvotec.d2helper.R
import com.velvotec.tmuikit.activity.TMBaseActivity
import com.velvotec.tmutils.TMLanguage
import com.velvotec.tmutils.TMLocalizedStringManager
import com.velvotec.tmutils.TMRegionManager
import com.velvotec.tmutils.TMUtils

class D2QuestActivity : TMBaseActivity() {

    /**
     * Read once: Simplified Chinese, Traditional Chinese, or English for every other language.
     */
    private val questData: String by lazy {
        if (TMRegionManager.shared().userLanguage() == TMLanguage.ChineseS) {
            questData_zh_CN
        } else if (TMRegionManager.shared().userLanguage() == TMLanguage.ChineseT) {
            questData_zh_TW
        } else {
            questData_en_US
        }
    }

    /**
     * This script reads a global named questData, so it must run after the data script defines it,
     * and the page must already provide Vue. Element ids carry indexes: "act-4" sets
     * selectedAction to 4, and "3-2" sets selectedQIndexes[2] to 2 because the first part has 1
     * subtracted.
     */
    private val mainData: String by lazy {
        """
        let data = {
            questData: questData,
            selectedAction: 1,
            selectedQIndexes: { 0: 0, 1: 0, 2: 0, 3: 0, 4: 0 }
        }
        
        function onActionClick(e) {
            let action = e.target.id.split('-')[1];
            data.selectedAction = parseInt(action);
        }
        
        function onQuestClick(e) {
            let actionIndex = e.target.id.split('-')[0] - 1;
            let qIndex = e.target.id.split('-')[1];
        
            console.log(actionIndex);
            console.log(qIndex);
            data.selectedQIndexes[actionIndex] = parseInt(qIndex);
        }
        
        let app;
        
        function onLoad() {
        
            app = new Vue({
                el: '#app',
                data: {
                    data: data
                },
                methods: {
                    onActionClick: onActionClick,
                    onQuestClick: onQuestClick
                }
            });
        }
        
        onLoad();
        """
    }

    /**
     * Only the provider that questData's branch touches is ever constructed.
     */
    private val questData_zh_CN by lazy{ QuestDataZhCnProvider() }
    private val questData_zh_TW by lazy{ D2QuestZhTwDataProvider() }
    private val questData_en_US by lazy{ QuestDataEnUs() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_d2_webview)

        setNavigationBarBackGroundColor(Color.parseColor(DXUIParameterHelper.shared.homePageBarColor))
        setNavigationBarTextColor(Color.parseColor(DXUIParameterHelper.shared.navigationTextColor))
        title = TMLocalizedStringManager.shared().localizedString("quest")
        leftNavigationItems = (arrayOf(TMNavigationItem(
            resources.getDrawable(R.drawable.back),
            Color.parseColor(DXUIParameterHelper.shared.navigationItemColor),
            { finish() }
        )))

        val webView = findViewById<WebView>(R.id.webview)
        val webViewContainer = findViewById<ConstraintLayout>(R.id.webViewContainer)

        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // Inject the quest data first, then the Vue app script that reads it.
                view?.evaluateJavascript(questData) {
                    view.evaluateJavascript(mainData) {
                        TMUtils.runBlockInMainThread {
                            // The loading view is hidden only in the second script's callback,
                            // after the app script has run.
                            showLoadingView(false, null, webViewContainer)
                        }

                    }
                }
            }

            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                // Returning false keeps every navigation inside this WebView.
                return false
            }
        }

        // Required for evaluateJavascript and for the page's own scripts.
        webView.settings.javaScriptEnabled = true
        webView.settings.blockNetworkImage = false
        // Shown before loadUrl so the container stays covered until onPageFinished's injections
        // complete.
        showLoadingView(
            true,
            resources.getDrawable(R.drawable.loading_background),
            webViewContainer
        )
        webView.loadUrl("file:///android_asset/quest/index.html")
    }
}
