/*
 * Shows a local HTML page in a WebView and, once the page finishes loading, runs a script made of
 * the language-specific slot data followed by mainData. That script builds a Vue app and sends its
 * filter lists back through the bridge object registered as "d2". The bridge's onTypes parses the
 * lists on a coroutine, then on the main thread adds a filter button that opens a three-column
 * picker. When a choice is made, the chosen strings are written back into the page's
 * data.selectedStrs. The field currentPickerSubData keeps the list currently shown in the second
 * column, so the selection listener reads the same list the user saw.
 */
package com.velvotec.d2helper.mainbusiness.tools.slot

import android.graphics.Color
import android.os.Bundle
import android.webkit.JavascriptInterface
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.constraintlayout.widget.ConstraintLayout

import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.velvotec.d2helper.DXUIParameterHelper
import com.velvotec.d2helper.R
import com.velvotec.d2helper.tm_toColor
import com.velvotec.tmuikit.activity.TMBaseActivity
import com.velvotec.tmutils.TMLanguage
import com.velvotec.tmutils.TMLocalizedStringManager
import com.velvotec.tmutils.TMRegionManager
import com.velvotec.tmutils.TMUtils
import com.velvotec.tmutils.extension.tm_safeGet
import com.velvotec.tmutils.utils.TMJsonUtils

import org.json.JSONArray

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class D2SlotActivity: TMBaseActivity() {

    /**
     * Rebuilt on every tap of the filter button; the change listener reaches the new picker
     * through this field to replace its columns.
     */
    private var pickerView: OptionsPickerView<String>? = null

    /**
     * Must always match the picker's current second column, otherwise option2 would be resolved
     * against the wrong list.
     */
    private var currentPickerSubData: List<String> = emptyList()

    /**
     * Built only on first access and then reused.
     */
    private val slotDataZhCn by lazy {
        buildSlotDataZhCn()
    }

    private val slotDataZhTw by lazy {
        SlotDataZhTw()
    }

    /**
     * Traditional Chinese gets slotDataZhTw and every other language falls back to slotDataZhCn.
     * The result is placed before mainData, so it has to define the slotData variable that
     * mainData reads.
     */
    private fun getSlotData(): String = when (TMRegionManager.shared().userLanguage()) {
        TMLanguage.ChineseT -> slotDataZhTw
        else -> slotDataZhCn
    }

    /**
     * Declares the column lists, with three "全部" as the default selection, mounts Vue on #app and
     * calls d2.onTypes with data.multiArray as JSON. onLoad runs at once, so #app and Vue must
     * already exist on the page when this is evaluated.
     */
    private val mainData by lazy {
        """
            let data = {
                multiArray: {
                    "main": ["全部", "武器", "防具"],
                    "sub1": ["衣服", "盾牌", "头盔", "头环", "野蛮人头盔", "德鲁伊皮毛", "圣骑士盾牌", "死灵法师颅骨"],
                    "sub2": ["剑", "匕首", "斧", "钉头锤", "权杖", "法杖", "手杖", "长矛", "长柄武器", "弓", "十字弓", "亚马逊武器", "刺客爪", "法师法球"],
                    "scene": ["全部", "普通级", "扩展级", "精华级"]
                },
                selectedStrs: ["全部", "全部", "全部"],
                slotData: slotData,
                com: {
                    "0": ["2", "2", "2", "1～2", "1～2"],
                    "1": ["3", "3", "3", "1～2", "1～2"],
                    "2": ["3", "4", "4", "1～2", "1～2"],
                    "3": ["1", "1", "1", "1", "1"],
                    "4": ["3", "3", "4", "1～2", "1～2"],
                    "5": ["2", "2", "3", "1～2", "1～2"],
                    "6": ["1", "2", "2", "1", "1～2"],
                    "7": ["1", "2", "3", "1", "1～2"],
                    "8": ["2", "3", "3", "1～2", "1～2"],
                    "9": ["3", "4", "6", "1～2", "1～2"],
                    "10": ["3", "4", "5", "1～2", "1～2"],
                    "11": ["4", "4", "4", "1～2", "1～2"],
                    "12": ["4", "5", "5", "1～2", "1～2"],
                    "13": ["4", "5", "6", "1～2", "1～2"],
                    "14": ["3", "5", "5", "1～2", "1～2"],
                    "15": ["5", "6", "6", "1～2", "1～2"]
                }
            }

            let app;

            function onLoad() {

                app = new Vue({
                    el: '#app',
                    data: {
                        data: data
                    },
                    methods: {
                    }
                });

                d2.onTypes(JSON.stringify(data.multiArray));
            }

            onLoad();
        """.trimIndent()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.layout_d2_webview)
        setNavigationBarBackGroundColor(Color.parseColor(DXUIParameterHelper.shared.homePageBarColor))
        setNavigationBarTextColor(Color.parseColor(DXUIParameterHelper.shared.navigationTextColor))
        setTitle(TMLocalizedStringManager.shared().localizedString("punch"))
        leftNavigationItems = (arrayOf(TMNavigationItem(resources.getDrawable(R.drawable.back), Color.parseColor(DXUIParameterHelper.shared.navigationItemColor), {
            finish()
        })))

        val webview = findViewById<WebView>(R.id.webview)
        val webviewContainer = findViewById<ConstraintLayout>(R.id.webViewContainer)

        webview.webViewClient = object : WebViewClient() {

            // Returning false lets the WebView load every navigation itself.
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean = false

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)

                // The loading overlay is hidden only in the completion callback, after the whole
                // script has run; the script's result is ignored.
                view?.evaluateJavascript("""${getSlotData()}$mainData""") {
                    TMUtils.runBlockInMainThread {
                        showLoadingView(false, null, webviewContainer)
                    }
                }
            }
        }

        // JavaScript must be on before loadUrl, or neither the injected script nor the d2 bridge
        // can run.
        webview.settings.apply {
            javaScriptEnabled = true
            blockNetworkImage = false
        }

        webview.addJavascriptInterface(object {

            // Called by the page script, not on the main thread, which is why UI work is posted
            // with runBlockInMainThread below.
            @JavascriptInterface
            fun onTypes(typesStr: String) {
                GlobalScope.launch {
                    // Bad JSON or any missing array ends the coroutine silently, and no filter
                    // button is added.
                    val json = TMJsonUtils.safeBuildJsonObject(typesStr) ?: return@launch
                    val mains = json.tm_safeGet("main") as? JSONArray ?: return@launch
                    val subs_1 = json.tm_safeGet("sub1") as? JSONArray ?: return@launch
                    val subs_2 = json.tm_safeGet("sub2") as? JSONArray ?: return@launch
                    val scenes = json.tm_safeGet("scene") as? JSONArray ?: return@launch

                    var main1 = mutableListOf<String>()

                    // Entries that are not strings become "" so the indices still line up with the
                    // JS arrays.
                    for (index in 0 until mains.length()) {
                        main1.add(mains.get(index) as? String ?: "")
                    }

                    var sub1 = mutableListOf<String>()

                    for (index in 0 until subs_1.length()) {
                        sub1.add(subs_1.get(index) as? String ?: "")
                    }

                    var sub2 = mutableListOf<String>()

                    for (index in 0 until subs_2.length()) {
                        sub2.add(subs_2.get(index) as? String ?: "")
                    }

                    var scene = mutableListOf<String>()

                    for (index in 0 until scenes.length()) {
                        scene.add(scenes.get(index) as? String ?: "")
                    }

                    TMUtils.runBlockInMainThread {
                        rightNavigationItems = (arrayOf(TMNavigationItem(
                            resources.getDrawable(R.drawable.filter), Color.parseColor(DXUIParameterHelper.shared.navigationItemColor), {

                            // Example: with options1 = 1, sub2 in the second column, option2 = 0
                            // and options3 = 2, this builds data.selectedStrs=['武器', '剑', '扩展级'].
                            // An index outside its list yields ''.
                            val select: OnOptionsSelectListener = OnOptionsSelectListener { options1, option2, options3, v ->
                                val str = "data.selectedStrs=['${main1.getOrNull(options1) ?: ""}', '${currentPickerSubData.getOrNull(option2) ?: ""}', '${scene.getOrNull(options3) ?: ""}']"
                                webview.evaluateJavascript(str, null)
                            }

                            pickerView = OptionsPickerBuilder(this@D2SlotActivity, select)
                                .setOptionsSelectChangeListener { options1: Int, option2: Int, options3: Int ->
                                    // Swap the second column to match the selected main category
                                    when (options1) {
                                        // Main index 0 shows "全部" followed by sub1 and sub2, so
                                        // second-column index 0 means no sub filter. Index 1 shows
                                        // sub2 and index 2 shows sub1.
                                        0 -> {
                                            pickerView?.setNPicker(main1, listOf("全部") + sub1 + sub2, scene)
                                            currentPickerSubData = listOf("全部") + sub1 + sub2
                                        }
                                        1 -> {
                                            pickerView?.setNPicker(main1, sub2, scene)
                                            currentPickerSubData = sub2
                                        }
                                        2 -> {
                                            pickerView?.setNPicker(main1, sub1, scene)
                                            currentPickerSubData = sub1
                                        }
                                    }

                                    // Applies the same three indices again once the columns have
                                    // been replaced.
                                    pickerView?.setSelectOptions(options1, option2, options3)
                                }
                                .setSubmitColor(DXUIParameterHelper.shared.normalRedColor.tm_toColor())
                                .setCancelColor(DXUIParameterHelper.shared.backgroundColorNormal.tm_toColor())
                                .build()

                            // Each new picker starts with the combined list, and
                            // currentPickerSubData is set to that same list before show.
                            pickerView?.setNPicker(main1, listOf("全部") + sub1 + sub2, scene)
                            currentPickerSubData = listOf("全部") + sub1 + sub2
                            pickerView?.show()
                        })))
                    }
                }
            }
        }, "d2")

        // The overlay stays visible until the injected script's callback in onPageFinished hides
        // it.
        showLoadingView(true, resources.getDrawable(R.drawable.loading_background), webviewContainer)
        webview.loadUrl("file:///android_asset/slot/index.html")
    }
}
