/*
 * Robolectric tests of the tool screens, most of which are bundled HTML pages in a WebView that
 * the activity fills with injected data scripts once the page has finished loading. The file also
 * tests the tool list and skill-plan storage helpers directly. open() starts an activity with
 * string extras. loadedPage() checks the asset URL and fires onPageFinished by hand, because
 * Robolectric loads nothing. bridge() calls the page's d2 interface, and pick() drives the native
 * multi-column picker dialogs; the script that results is read back from lastEvaluatedJavascript.
 * The user language is set before a screen opens because it chooses which data gets injected.
 */
package com.velvotec.d2helper.mainbusiness.tools

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ListView
import org.robolectric.RuntimeEnvironment
import com.velvotec.d2helper.R
import com.velvotec.d2helper.ServerTest
import com.velvotec.d2helper.mainbusiness.tools.compose.D2ComposeActivity
import com.velvotec.d2helper.mainbusiness.tools.gear.D2GearActivity
import com.velvotec.d2helper.mainbusiness.tools.quest.D2QuestActivity
import com.velvotec.d2helper.mainbusiness.tools.scene.D2SceneLevelActivity
import com.velvotec.d2helper.mainbusiness.tools.skill.D2SkillPlanDataUtil
import com.velvotec.d2helper.mainbusiness.tools.slot.D2SlotActivity
import com.velvotec.tmuikit.activity.TMBaseActivity
import com.velvotec.tmutils.TMLanguage
import com.velvotec.tmutils.TMRegionManager
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowWebView

class ToolsTest : ServerTest() {

    /**
     * Only String extras are passed.
     */
    private fun <T : Activity> open(cls: Class<T>, vararg extras: Pair<String, String>): T {
        val intent = Intent(RuntimeEnvironment.getApplication(), cls)
        extras.forEach { intent.putExtra(it.first, it.second) }
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    /** The page as the activity loaded it, after its load callbacks ran (the injection happens there). */
    private fun loadedPage(activity: Activity, page: String): ShadowWebView {
        val view = activity.findViewById<WebView>(R.id.webview)
        val web = shadowOf(view)
        assertEquals("file:///android_asset/$page", web.lastLoadedUrl)
        // Calling onPageFinished by hand is what makes the activity inject its data script.
        web.webViewClient.onPageFinished(view, web.lastLoadedUrl)
        return web
    }

    /** Calls a method of the page's `d2` bridge the way the page's script does. */
    private fun bridge(web: ShadowWebView, method: String, arg: String) {
        val d2 = web.getJavascriptInterface("d2")
        // Invokes a one-String bridge method by reflection; isAccessible covers a bridge class
        // that is not public.
        d2.javaClass.getMethod(method, String::class.java).apply { isAccessible = true }.invoke(d2, arg)
    }

    /**
     * Collects ListViews depth-first in child order. pick() relies on this order to map a column
     * index to its ListView.
     */
    private fun listViews(view: View): List<ListView> = when (view) {
        is ListView -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { listViews(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** Taps the rows in the open picker's columns, then its Submit button. */
    private fun pick(vararg rows: Int) {
        // Each vararg position is a column and its value is the row to tap. For example, pick(1,
        // 1, 2) taps row 1 in column 0, row 1 in column 1 and row 2 in column 2. getView builds a
        // row view to pass to performItemClick.
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        rows.forEachIndexed { column, row ->
            val list = listViews(dialog.window!!.decorView)[column]
            list.performItemClick(list.adapter.getView(row, null, list), row, row.toLong())
        }
        // Presses Submit, then idles the main looper so the posted script is evaluated before the
        // assertions.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
    }

    /**
     * The shadow keeps only the latest evaluated script, so this reads whatever was sent last.
     */
    private fun pageScript(web: ShadowWebView): String = web.lastEvaluatedJavascript

    @Test
    fun cubeRecipesWithCategoryFilter() {
        val activity = open(D2ComposeActivity::class.java, "type" to "compose")
        val web = loadedPage(activity, "compose/index.html")
        val script = pageScript(web)
        // The injected script holds the recipe data and the Vue mount on #app.
        assertTrue(script.contains("奶牛红门") && script.contains("el: '#app'"))
        // the page reports its categories; the filter picker's row 3 is the third category
        bridge(web, "setTypes", JSONArray(listOf("打孔", "装备升级", "耐久修复")).toString())
        waitFor { activity.typesArray != null }
        assertEquals(listOf("全部", "打孔", "装备升级", "耐久修复"), activity.typesArray)
        // Picker row 3 is 耐久修复. With 全部 at row 0, that is index 2 in the page's own list, so the
        // page receives selectIndex=2.
        activity.rightNavigationItems[0].clickBlock()
        pick(3)
        assertEquals("data.selectIndex=2", web.lastEvaluatedJavascript)
        // crafted items are the other data set of the same screen
        val craft = loadedPage(open(D2ComposeActivity::class.java, "type" to "craft"), "compose/index.html")
        assertTrue(pageScript(craft).contains("打击系-头盔"))
    }

    @Test
    fun breakpointTables() {
        val web = loadedPage(open(D2GearActivity::class.java), "gear/index.html")
        // The gear page gets breakpoint tables that include the fcr entry, plus a Vue app.
        assertTrue(pageScript(web).contains("\"id\": \"fcr\"") && pageScript(web).contains("new Vue"))
    }

    @Test
    fun questGuideInTraditionalChinese() {
        // In Traditional Chinese, the quest data uses Traditional text.
        TMRegionManager.shared().setUserLanguage(TMLanguage.ChineseT)
        val activity = open(D2QuestActivity::class.java)
        val web = loadedPage(activity, "quest/index.html")
        assertTrue(pageScript(web).contains("邪惡洞窟"))
        // the page script runs once the data is in
        web.lastEvaluatedJavascriptCallback.onReceiveValue(null)
        assertTrue(pageScript(web).contains("onQuestClick"))
    }

    @Test
    fun areaLevelsPageIsStatic() {
        val activity = open(D2SceneLevelActivity::class.java)
        val web = loadedPage(activity, "sceneLevel/index.html")
        // The area levels page gets no script at all, and only one child is left in the container
        // after loading.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertNull(web.lastEvaluatedJavascript)
        val container = activity.findViewById<ViewGroup>(R.id.webViewContainer)
        assertEquals(1, container.childCount) // the loading view is gone
    }

    @Test
    fun socketsWithThreeColumnFilter() {
        TMRegionManager.shared().setUserLanguage(TMLanguage.ChineseT)
        val activity = open(D2SlotActivity::class.java)
        val web = loadedPage(activity, "slot/index.html")
        val script = pageScript(web)
        assertTrue(script.contains("let slotData") && script.contains("靈光法珠") && script.contains("d2.onTypes"))
        // The page reports its picker options: main types, two sub-type lists (armor and weapons)
        // and scene levels.
        bridge(web, "onTypes", """{"main":["全部","武器","防具"],"sub1":["衣服","盾牌"],"sub2":["剑","匕首"],"scene":["全部","普通级","扩展级"]}""")
        // The filter item exists only after the page has reported its types.
        waitFor { activity.rightNavigationItems.isNotEmpty() }
        activity.rightNavigationItems[0].clickBlock()
        // weapons: the middle column becomes the weapon types
        pick(1, 1, 2)
        assertEquals("data.selectedStrs=['武器', '匕首', '扩展级']", web.lastEvaluatedJavascript)
    }

    // ---- rules ----

    private fun tools(language: TMLanguage): JSONArray? {
        // Sets the language, requests the tool list and waits for the callback. The result is null
        // when the request fails.
        TMRegionManager.shared().setUserLanguage(language)
        var result: JSONArray? = null
        var done = false
        D2ToolsDataUtils.requestRemoteTools { result = it; done = true }
        waitFor { done }
        return result
    }

    @Test
    fun toolsGridOpensANativeTool() {
        // The grid is filled from the server, so the test waits for the gear tool's title before
        // tapping it to open the gear screen.
        TMRegionManager.shared().setUserLanguage(TMLanguage.ChineseS)
        val grid = open(D2ToolsContainerActivity::class.java)
        waitFor { "装备档位" in com.velvotec.d2helper.items.Screens.texts(grid) }
        com.velvotec.d2helper.items.Screens.tap(grid, "装备档位")
        assertEquals(D2GearActivity::class.java.name, shadowOf(grid).nextStartedActivity.component!!.className)
    }

    @Test
    fun toolsListByLanguageWithoutHiddenTools() {
        // The Simplified list includes the native tools, leaves out the hidden ias entry and
        // starts with the gear tool.
        val cn = tools(TMLanguage.ChineseS)!!
        val ids = (0 until cn.length()).map { cn.getJSONObject(it).getString("id") }
        assertTrue(ids.containsAll(listOf("gear", "quest", "questSlot", "sceneLevel", "skill", "craft", "fomula")))
        assertFalse(ids.contains("ias"))
        assertEquals("装备档位", cn.getJSONObject(0).getString("name"))
        // any other language reads the Traditional file
        assertEquals("裝備檔位", tools(TMLanguage.EnglishUS)!!.getJSONObject(0).getString("name"))
        // With the stub server stopped, the request yields null.
        server.stop()
        assertNull(tools(TMLanguage.ChineseS))
    }

    @Test
    fun questLanguageFallsBackToEnglish() {
        TMRegionManager.shared().setUserLanguage(TMLanguage.ChineseS)
        assertTrue(pageScript(loadedPage(open(D2QuestActivity::class.java), "quest/index.html")).contains("邪恶洞穴"))
        // A language with no quest data of its own, Korean, falls back to the English text.
        TMRegionManager.shared().setUserLanguage(TMLanguage.Korean)
        assertTrue(pageScript(loadedPage(open(D2QuestActivity::class.java), "quest/index.html")).contains("Den of Evil"))
    }

    @Test
    fun savedPlanIsStoredUnderItsSkillKey() {
        var saved = false
        // Saves plan 42 under a name with an apostrophe and double quotes, to check that storage
        // round-trips them.
        D2SkillPlanDataUtil.saveSkillPlan("42", """{"id":"42","name":"It's \"mine\"","heroIndex":3}""") { saved = true }
        waitFor { saved }
        var entity: com.velvotec.d2helper.mainbusiness.model.UserDataEntity? = null
        // Looked up under the skill main id, the entity's id is "skill-42".
        D2ToolsDataUtils.getLocalUserDataEntity(D2ToolsDataUtils.skillUserDataMainId, "42") { entity = it }
        waitFor { entity != null }
        assertEquals("skill-42", entity!!.id)
        var list: String? = null
        // The all-plans call returns a JSON array string, and the quoted name comes back
        // unchanged.
        D2SkillPlanDataUtil.getAllSkillPlans(null) { list = it }
        waitFor { list != null }
        assertEquals("It's \"mine\"", JSONArray(list).getJSONObject(0).getString("name"))
    }
}
