/*
 * Hosts a WebView that shows a home page bundled in the app's assets, fills it with data fetched
 * from D2ToolsDataUtils, and turns the page's JavaScript calls into native screen launches.
 * onViewCreated configures the WebView, then either restores the state saved by onPause or loads
 * the asset page. Each finished page load, and each pull-to-refresh, runs reloadData, which passes
 * the fetched JSON to the page's loadHomeData function and stops the refresh spinner. The page
 * reaches native code through a bridge object named "d2core", whose tool ids are dispatched by
 * mOnToolItemClick on the main thread.
 */
package com.velvotec.d2helper.mainbusiness

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast

import org.json.JSONObject

import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.velvotec.d2helper.LaunchActivity
import com.velvotec.d2helper.R
import com.velvotec.d2helper.mainbusiness.community.model.D2BuildsDao
import com.velvotec.d2helper.mainbusiness.community.view.build.D2BuildActivity
import com.velvotec.d2helper.mainbusiness.community.view.my.D2MyComContainerActivity
import com.velvotec.d2helper.mainbusiness.community.view.my.D2MyDataContainerActivity
import com.velvotec.d2helper.mainbusiness.item.view.D2HotItemListActivity
import com.velvotec.d2helper.mainbusiness.item.view.D2ItemContainerActivity
import com.velvotec.d2helper.mainbusiness.item.view.D2ItemSetsListActivity
import com.velvotec.d2helper.mainbusiness.item.view.D2RuneListActivity
import com.velvotec.d2helper.mainbusiness.item.view.D2SearchActivity
import com.velvotec.d2helper.mainbusiness.news.D2NewsActivity
import com.velvotec.d2helper.mainbusiness.runewords.view.D2RWsListActivity
import com.velvotec.d2helper.mainbusiness.tools.D2ToolsContainerActivity
import com.velvotec.d2helper.mainbusiness.tools.D2ToolsDataUtils
import com.velvotec.d2helper.mainbusiness.tools.compose.D2ComposeActivity
import com.velvotec.d2helper.mainbusiness.tools.gear.D2GearActivity
import com.velvotec.d2helper.mainbusiness.tools.quest.D2QuestActivity
import com.velvotec.d2helper.mainbusiness.tools.scene.D2SceneLevelActivity
import com.velvotec.d2helper.mainbusiness.tools.skill.D2SkillPlanActivity
import com.velvotec.d2helper.mainbusiness.tools.slot.D2SlotActivity
import com.velvotec.d2helper.mainbusiness.ugc.DXLoginUtils
import com.velvotec.d2helper.utils.D2VersionUtils
import com.velvotec.tmuikit.activity.TMNormalWebActivity
import com.velvotec.tmuikit.fragment.TMAlertSheetDialog
import com.velvotec.tmutils.TMUtils
import com.velvotec.tmutils.account.TMAccountDataUtils
import com.velvotec.tmutils.extension.tm_safeGet
import com.velvotec.tmutils.extension.tm_safeGetString
import com.velvotec.tmutils.utils.TMJsonUtils

class DXHomePageFragment : Fragment() {

    companion object {
    }

    /**
     * WebView state captured in onPause. It lives only in this field, so it outlasts a destroyed
     * and recreated view but not a recreated fragment instance.
     */
    private var webViewState: Bundle? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // The layout must contain R.id.webview and R.id.webview_refresh, because every other
        // method looks these views up by id.
        val view: View = inflater.inflate(R.layout.webview_page, container, false)

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // configWebview reads the fragment's view property, which is only set once onCreateView
        // has returned, so it has to run here and not inside onCreateView.
        configWebview()

        val webView = view.findViewById<WebView>(R.id.webview);
        val state = webViewState
        // Non-null state means onPause ran before, so the page's back/forward list is restored
        // instead of loading the home page again.
        if (state != null) {
            webView?.restoreState(state)
        } else {
            webView?.loadUrl(homeURL())
            webView?.clearHistory();
        }
    }

    /**
     * Fetches the home data and injects it into the page. The page must define a global
     * loadHomeData that takes a single string argument. The spinner is stopped on both the null
     * path and the success path.
     */
    private fun reloadData() {
        // A null result leaves the page as it was and only stops the refresh indicator.
        D2ToolsDataUtils.requestD2CoreHomeData { result ->
            if (result == null) return@requestD2CoreHomeData setRefreshing(false)
            TMUtils.runBlockInMainThread {
                // JSONObject.quote turns the JSON text into a quoted JavaScript string literal.
                // For example, {"a":1} becomes "{\"a\":1}", so the call reads
                // loadHomeData("{\"a\":1}") and the page has to parse that string itself.
                view?.findViewById<WebView>(R.id.webview)?.evaluateJavascript("loadHomeData(${JSONObject.quote(result.toString())})", null)
                setRefreshing(false)
            }
        }
    }

    /**
     * Safe to call from any thread, because the update is posted through the activity's UI thread.
     * When the fragment has no activity, the call does nothing.
     */
    fun setRefreshing(flag: Boolean) {
        activity?.runOnUiThread {
            view?.findViewById<SwipeRefreshLayout>(R.id.webview_refresh)?.isRefreshing = flag
        }
    }

    private fun configWebview() {
        val webView = view?.findViewById<WebView>(R.id.webview)
        // Lets the page load http resources even though it is not served over https.
        webView?.settings?.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
        webView?.settings?.blockNetworkImage = false
        webView?.settings?.javaScriptEnabled = true

        // onPageFinished fires for every completed load, including the first asset load, so data
        // is pushed again each time the page loads.
        webView?.webViewClient = object: WebViewClient() {

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)

                this@DXHomePageFragment.reloadData()

            }

            // Returning false keeps every navigation inside this WebView instead of handing it to
            // another app.
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                return false;
            }
        }

        // JavaScript reaches these methods as d2core.name(...). Only the methods marked
        // @JavascriptInterface are exposed, so mOnToolItemClick cannot be called from the page.
        // Bridge calls arrive off the main thread, which is why the tool clicks are posted with
        // runBlockInMainThread.
        webView?.addJavascriptInterface(object {

            @JavascriptInterface
            fun onSearchClick() {
                val intent = Intent(context, D2SearchActivity::class.java)
                startActivity(intent)
            }
            @JavascriptInterface
            fun openUrl(jsonStr: String) {
                val jsonObj = TMJsonUtils.safeBuildJsonObject(jsonStr)
                val url = jsonObj?.tm_safeGetString("url") ?: return
                val fullScreen = (jsonObj?.tm_safeGet("fullScreen") as? Boolean) ?: false
                val intent = Intent(context, TMNormalWebActivity::class.java)
                intent.putExtra("url", url)
                intent.putExtra("title", "")
                intent.putExtra("fullScreen", fullScreen)
                startActivity(intent)
            }
            @JavascriptInterface
            fun onToolItemClick(id: String) {
                TMUtils.runBlockInMainThread {
                    mOnToolItemClick(id)
                }
            }
            @JavascriptInterface
            fun onUserfullItemClick(id: String) {
                TMUtils.runBlockInMainThread {
                    mOnToolItemClick(id)
                }
            }
            @JavascriptInterface
            fun onAllToolsClick() {
                // Returns without action if the fragment is no longer attached.
                val context = context ?: return
                startActivity(Intent(context, D2ToolsContainerActivity::class.java))
            }
            // Maps ids sent by the page to screens. Ids that are not listed, along with "affix"
            // and "drop", do nothing. "myData" and "mybd" open the same activity, but only "mybd"
            // requires a local user first.
            fun mOnToolItemClick(id: String) {
                val context = context ?: return
                when(id) {
                    "craft" -> {
                        val intent = Intent(context, D2ComposeActivity::class.java)
                        intent.putExtra("type", "craft")
                        startActivity(intent)
                    }
                    "fomula" -> {
                        val intent = Intent(context, D2ComposeActivity::class.java)
                        intent.putExtra("type", "compose")
                        startActivity(intent)
                    }
                    "set" -> {
                        startActivity(Intent(context, D2ItemSetsListActivity::class.java))
                    }
                    "affix", "drop" -> {

                    }
                    "gear" -> {
                        val intent = Intent(context, D2GearActivity::class.java)
                        startActivity(intent)
                    }
                    "quest" -> {
                        val intent = Intent(context, D2QuestActivity::class.java)
                        startActivity(intent)
                    }
                    "myData" -> {
                        startActivity(Intent(context, D2MyDataContainerActivity::class.java))
                    }
                    "sceneLevel" -> {
                        val intent = Intent(context, D2SceneLevelActivity::class.java)
                        startActivity(intent)
                    }
                    "d4" -> {
                        // Only the positive button acts. It stores the D4 game mode, relaunches
                        // LaunchActivity and finishes the host activity, so the new mode takes
                        // effect from a fresh start.
                        val dialog = android.app.AlertDialog.Builder(context, R.style.TMDialog)
                        dialog.setTitle("是否切换到D4模式？")
                        dialog.setPositiveButton("确定"
                        ) { _: DialogInterface, _: Int ->
                            D2VersionUtils.setGameMode(D2VersionUtils.GameMode.D4)
                            Toast.makeText(context, "设置成功，部分功能需重启APP后生效", Toast.LENGTH_SHORT).show()
                            startActivity(Intent(context, LaunchActivity::class.java))
                            activity?.finish()
                        }
                        dialog.setNegativeButton(
                            "取消",
                        ) { dialog, id ->
                            // User cancelled the dialog
                        }
                        dialog.show()
                    }
                    "skill" -> {
                        val intent = Intent(context, D2SkillPlanActivity::class.java)
                        startActivity(intent)
                    }
                    "station" -> {
                        TMNormalWebActivity.start(context, "https://d2site.example/static/d2/waypoint", "小站")
                    }
                    "ias" -> {
                        TMNormalWebActivity.start(context, "https://d2site.example/static/d2/ias", "攻速计算器")
                    }
                    "runes" -> {
                        startActivity(Intent(context, D2RuneListActivity::class.java))
                    }
                    "mybd" -> {
                        // With no local user, a login prompt is shown and the screen is not
                        // opened.
                        if (TMAccountDataUtils.getLocalUserInfo() == null) {
                            DXLoginUtils.showLoginTipDialog(context, null)
                            return
                        }
                        startActivity(Intent(context, D2MyDataContainerActivity::class.java))
                    }
                    "my-published" -> {
                        // The same login rule applies here as for "mybd".
                        if (TMAccountDataUtils.getLocalUserInfo() == null) {
                            DXLoginUtils.showLoginTipDialog(context, null)
                            return
                        }
                        startActivity(Intent(context, D2MyComContainerActivity::class.java))
                    }
                    "runewords" -> {
                        startActivity(Intent(context, D2RWsListActivity::class.java))
                    }
                    "items" -> {
                        startActivity(Intent(context, D2ItemContainerActivity::class.java))
                    }
                    "bd" -> {
                        // The bottom sheet has one entry per hero, labelled with names.value().
                        val items = arrayListOf<TMAlertSheetDialog.Item>()
                        // The position of each hero in D2BuildsDao.heroInfo is passed on as
                        // heroIndex, so D2BuildActivity has to read the list in the same order.
                        D2BuildsDao.heroInfo.forEachIndexed { index, heroEntry ->
                            items.add(TMAlertSheetDialog.Item(heroEntry.names.value(), onClickBlock = {
                                val intent = Intent(context, D2BuildActivity::class.java)
                                intent.putExtra("actionType", "LocalEdit")
                                intent.putExtra("heroIndex", index)
                                startActivity(intent)
                            }))
                        }
                        // The sheet is shown against this fragment, with a title row above the
                        // hero entries.
                        TMAlertSheetDialog.show(this@DXHomePageFragment, items.toTypedArray(), TMAlertSheetDialog.Config(titleItem = TMAlertSheetDialog.Item(name = "请选择职业...")))
                    }
                    "hot-items" -> {
                        startActivity(Intent(context, D2HotItemListActivity::class.java))
                    }
                    "hot-runewords" -> {
                        val intent = Intent(context, D2RWsListActivity::class.java)
                        // The same list activity as "runewords", distinguished by the isHot extra.
                        intent.putExtra("isHot", true)
                        startActivity(intent)
                    }
                    "questSlot" -> {
                        val intent = Intent(context, D2SlotActivity::class.java)
                        startActivity(intent)
                    }
                    "news" -> {
                        val intent = Intent(context, D2NewsActivity::class.java)
                        startActivity(intent)
                    }
                    else -> {

                    }
                }
            }

        }, "d2core")

        // Gives the WebView a dark background behind the page.
        webView?.setBackgroundColor(Color.parseColor("#1e1e1e"))


        val swipeLayout = view?.findViewById<SwipeRefreshLayout>(R.id.webview_refresh)
        swipeLayout?.isEnabled = true
        // Pull-to-refresh fetches the data again without reloading the page. The spinner is
        // cleared by reloadData.
        swipeLayout?.setOnRefreshListener {
            reloadData()
        }
    }

    override fun onPause() {
        super.onPause()

        // Each pause replaces any earlier bundle. The bundle is assigned to the field before
        // saveState fills it.
        val state = Bundle()
        webViewState = state
        view?.findViewById<WebView>(R.id.webview)?.saveState(state)
    }

    /**
     * Loads the page from the app's assets folder, at home/index.html.
     */
    private fun homeURL(): String {
        return "file:///android_asset/home/index.html"
    }
}
