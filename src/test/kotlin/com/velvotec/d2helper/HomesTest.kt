/*
 * Robolectric tests for the two home activities: their bottom tabs, the privacy overlay, the home
 * page web view with its JavaScript bridge, the game-mode switch and the unread-message badge.
 * Each test builds an activity with setup(), acts through views or through bridge methods found by
 * reflection, then checks which fragment is showing or which intent was started. The tabs helper
 * walks menu items in order, and startedClass consumes one started intent per call, so checks must
 * follow the order of the starts. Server data comes from the inherited server and store.
 */
package com.velvotec.d2helper

import android.app.AlertDialog
import android.content.Intent
import android.webkit.WebView
import android.widget.Button
import androidx.fragment.app.Fragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.velvotec.d2helper.items.Screens.texts
import com.velvotec.d2helper.mainbusiness.DXHomePageFragment
import com.velvotec.d2helper.mainbusiness.PolicyActivity
import com.velvotec.d2helper.mainbusiness.community.view.D2ComContainerFragment
import com.velvotec.d2helper.mainbusiness.community.view.D2RecBuildListFragment
import com.velvotec.d2helper.mainbusiness.community.view.market.D2MarketRecordListFragment
import com.velvotec.d2helper.mainbusiness.item.view.D2ItemContainerFragment
import com.velvotec.d2helper.mainbusiness.item.view.D2RuneListActivity
import com.velvotec.d2helper.mainbusiness.item.view.D2SearchActivity
import com.velvotec.d2helper.mainbusiness.message.D2MessageDataMrg
import com.velvotec.d2helper.mainbusiness.runewords.view.D2RWsContainerFragment
import com.velvotec.d2helper.mainbusiness.setting.D2SettingFragment
import com.velvotec.d2helper.mainbusiness.tools.D2ToolsContainerActivity
import com.velvotec.d2helper.mainbusiness.tools.D2ToolsContainerFragment
import com.velvotec.d2helper.mainbusiness.tools.gear.D2GearActivity
import com.velvotec.d2helper.utils.D2VersionUtils
import com.velvotec.stubserver.jsonOf
import com.velvotec.tmuikit.activity.TMNormalWebActivity
import com.velvotec.tmuikit.activity.TMNormalWebFragment
import com.velvotec.tmuikit.activity.TMTabBarActivity
import com.velvotec.tmutils.TMUserPreference
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class HomesTest : ServerTest() {
    /**
     * Selects menu item i and expects expected[i] as the current content, failing with "tab i";
     * menu items beyond the given classes go unchecked, and the activity is returned so a call can
     * be chained.
     */
    private fun <T : TMTabBarActivity> tabs(activity: T, vararg expected: Class<out Fragment>): T {
        expected.forEachIndexed { index, cls ->
            val nav = activity.findViewById<BottomNavigationView>(R.id.bottomNavView)
            nav.selectedItemId = nav.menu.getItem(index).itemId
            // The condition is already true, so waitFor runs a single pass before the content is
            // checked.
            waitFor { true }
            assertTrue("tab $index", cls.isInstance(activity.currentContent()))
        }
        return activity
    }

    /**
     * nextStartedActivity removes the head of the started-intent queue, so two calls return two
     * successive starts; this throws if nothing was started or the intent has no component.
     */
    private fun startedClass(activity: android.app.Activity) = shadowOf(activity).nextStartedActivity.component!!.className

    @Test
    fun bothHomesOpenTheirTabs() {
        tabs(Robolectric.buildActivity(DXHomeActivity::class.java).setup().get(), DXHomePageFragment::class.java,
            D2RecBuildListFragment::class.java, D2MarketRecordListFragment::class.java, D2SettingFragment::class.java)
        tabs(Robolectric.buildActivity(D2HomeActivity::class.java).setup().get(), D2ItemContainerFragment::class.java,
            D2RWsContainerFragment::class.java, D2ComContainerFragment::class.java, D2ToolsContainerFragment::class.java, D2SettingFragment::class.java)
        // re-created (as on rotation), the bar holds one first tab, not the restored one under a new one
        val again = Robolectric.buildActivity(D2HomeActivity::class.java).setup().recreate().get()
        // Exactly one fragment in the content container after recreate shows the restored tab was
        // not stacked under a new one.
        assertEquals(1, again.supportFragmentManager.fragments.count { it.id == R.id.content })
    }

    @Test
    fun privacyOverlayConfirmCancelAndPolicy() {
        val home = Robolectric.buildActivity(DXHomeActivity::class.java).setup().get()
        home.findViewById<Button>(R.id.cancel_btn).performClick()
        // Cancel starts a HOME-category intent and must leave the "D2Policy" preference false; the
        // policy text then opens PolicyActivity.
        assertEquals(Intent.CATEGORY_HOME, shadowOf(home).nextStartedActivity.categories.single())
        assertFalse(TMUserPreference.getBoolean("D2Policy"))
        home.findViewById<android.widget.TextView>(R.id.policy_content).performClick()
        assertEquals(PolicyActivity::class.java.name, startedClass(home))
        home.findViewById<Button>(R.id.confirm_btn).performClick()
        // After confirm the overlay's button is gone, and a freshly built activity also has none,
        // so the choice outlives the instance.
        assertTrue(home.findViewById<Button>(R.id.confirm_btn) == null)
        val again = Robolectric.buildActivity(DXHomeActivity::class.java).setup().get()
        assertTrue(again.findViewById<Button>(R.id.confirm_btn) == null)
    }

    @Test
    fun homePageGetsTheHomeDataAndItsBridgeOpensScreens() {
        val home = Robolectric.buildActivity(DXHomeActivity::class.java).setup().get()
        val page = home.currentContent() as DXHomePageFragment
        val view = page.requireView().findViewById<WebView>(R.id.webview)
        val web = shadowOf(view)
        assertEquals("file:///android_asset/home/index.html", web.lastLoadedUrl)
        // The shadow WebView does not run the page, so onPageFinished is called by hand to trigger
        // the loadHomeData script the test then waits for.
        web.webViewClient.onPageFinished(view, web.lastLoadedUrl)
        waitFor { web.lastEvaluatedJavascript?.startsWith("loadHomeData(") == true }
        assertTrue(web.lastEvaluatedJavascript.contains("questSlot"))
        val d2core = web.getJavascriptInterface("d2core")
        fun call(name: String, vararg args: String) =
            d2core.javaClass.methods.first { it.name == name }.apply { isAccessible = true }.invoke(d2core, *args)
        call("onToolItemClick", "gear"); waitFor { true }
        assertEquals(D2GearActivity::class.java.name, startedClass(home))
        call("onSearchClick")
        assertEquals(D2SearchActivity::class.java.name, startedClass(home))
        call("onAllToolsClick")
        assertEquals(D2ToolsContainerActivity::class.java.name, startedClass(home))
        // openUrl takes a JSON string whose "url" key names the page to open in the web activity.
        call("openUrl", jsonOf("url" to "https://d2site.example/x").toString())
        assertEquals(TMNormalWebActivity::class.java.name, startedClass(home))
        // the page's useful entries: every id the bridge handles, and two of them opened as the page calls them
        val entries = Regex("onUserfullItemClick\\('([^']+)'\\)").findAll(home.assets.open("home/index.html").reader().readText()).map { it.groupValues[1] }.toList()
        assertEquals(listOf("items", "hot-items", "set", "runes", "runewords", "hot-runewords", "myData", "mybd", "my-published", "d4", "station"), entries)
        call("onUserfullItemClick", "runes"); waitFor { true }
        assertEquals(D2RuneListActivity::class.java.name, startedClass(home))
        call("onUserfullItemClick", "mybd") // signed out: the login tip, nothing opened
        // With no signed-in user, waits for the AlertDialog whose title is the login tip.
        waitFor { (ShadowDialog.getLatestDialog() as? AlertDialog)?.let { shadowOf(it).title } == "需要登录" }
        // A null next intent confirms the signed-out call started nothing.
        assertEquals(null, shadowOf(home).nextStartedActivity)
    }

    @Test
    fun d4ToolSwitchesTheGameModeAndTheHomeLoadsWebPages() {
        val home = Robolectric.buildActivity(DXHomeActivity::class.java).setup().get()
        val page = home.currentContent() as DXHomePageFragment
        val d2core = shadowOf(page.requireView().findViewById<WebView>(R.id.webview)).getJavascriptInterface("d2core")
        // Calls the bridge with "d4"; the positive button of the dialog it raises switches the
        // game mode and restarts through LaunchActivity.
        d2core.javaClass.methods.first { it.name == "onToolItemClick" }.apply { isAccessible = true }.invoke(d2core, "d4")
        waitFor { ShadowDialog.getLatestDialog() is AlertDialog }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor { D2VersionUtils.getGameMode() == D2VersionUtils.GameMode.D4 }
        assertEquals(LaunchActivity::class.java.name, startedClass(home))
        val d4 = Robolectric.buildActivity(DXHomeActivity::class.java).setup().get()
        // In D4 mode the first two tabs hold web fragments and the third the market list.
        tabs(d4, TMNormalWebFragment::class.java, TMNormalWebFragment::class.java, D2MarketRecordListFragment::class.java)
        // re-created (as on rotation), the restored web tab gives way to a new one with its page
        val again = Robolectric.buildActivity(DXHomeActivity::class.java).setup().recreate().get()
        // The single content fragment after recreate must be a web fragment whose url contains
        // "dcore".
        assertTrue((again.supportFragmentManager.fragments.single { it.id == R.id.content } as TMNormalWebFragment).url.contains("dcore"))
    }

    @Test
    fun myTabBadgeShowsTheUnreadCountFromTheServer() {
        val user = signUp("13600000000")
        val other = server.store.createUser("c@example.com")
        // One message from another user to the signed-up user, so the badge should read "1".
        server.store.addMessage(user.tmId, other.tmId, "thumb", jsonOf("type" to "comment", "type_id" to "1", "source_brief" to "x"))
        val home = Robolectric.buildActivity(DXHomeActivity::class.java).setup().get()
        // texts gathers the strings shown under the navigation view; the test waits until the
        // count appears.
        waitFor { "1" in texts(home.findViewById(R.id.bottomNavView)) }
        // Clears observers left on the shared singleton so this activity does not keep receiving
        // count updates in later tests.
        D2MessageDataMrg.shared.messageCountObservable.deleteObservers()
    }
}
