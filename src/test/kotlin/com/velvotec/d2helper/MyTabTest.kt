/*
 * Drives the home screen's my tab against the stub server from ServerTest, with the UI language
 * set to ChineseS before each test so rows can be found by their Chinese labels. The private
 * helpers chain together: myTab opens the tab, logInThroughTheTab signs in with a code that the
 * store records, openProfile taps the signed-in user's row, and logOutFromTheProfile drives the
 * profile through its WebView's oak object by reflection. A test must sign in before calling
 * openProfile, because openProfile reads the stored user with a non-null assertion.
 */
package com.velvotec.d2helper

import android.app.AlertDialog
import android.webkit.WebView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.velvotec.d2helper.items.Screens
import com.velvotec.d2helper.items.Screens.tap
import com.velvotec.d2helper.items.Screens.texts
import com.velvotec.d2helper.mainbusiness.PolicyActivity
import com.velvotec.d2helper.mainbusiness.message.D2MessageActivity
import com.velvotec.d2helper.mainbusiness.message.D2MessageDataMrg
import com.velvotec.d2helper.mainbusiness.ugc.DXLoginActivity
import com.velvotec.d2helper.utils.D2VersionUtils
import com.velvotec.d2helper.utils.pay.DXMemberAliPayActivity
import com.velvotec.stubserver.jsonOf
import com.velvotec.tmuikit.activity.account.TMAccountDeleteActivity
import com.velvotec.tmuikit.activity.account.TMLoginUIUtil
import com.velvotec.tmuikit.activity.account.TMMyProfileActivity
import com.velvotec.tmutils.TMLanguage
import com.velvotec.tmutils.TMRegionManager
import com.velvotec.tmutils.account.TMAccountDataUtils
import android.widget.EditText
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The "my" tab of the home: account, profile, messages, language, game mode, policy, membership. */
class MyTabTest : ServerTest() {
    @org.junit.Before
    fun chinese() = TMRegionManager.shared().setUserLanguage(TMLanguage.ChineseS)

    private fun myTab(): DXHomeActivity {
        val home = Robolectric.buildActivity(DXHomeActivity::class.java).setup().get()
        home.findViewById<BottomNavigationView>(R.id.bottomNavView).selectedItemId = 3
        // waitFor { true } skips its loop and only idles the main looper once. This lets the work
        // posted by the tab switch run before the screen is read.
        waitFor { true }
        return home
    }

    /**
     * Signs in from the tab's 登录 / 注册 row with a one-time code. The stub store records the code it
     * sends, and the helper types it back in place of an SMS. A number the store has not seen
     * becomes a new account, which is why the set-password tip below can appear.
     */
    private fun logInThroughTheTab(home: DXHomeActivity, value: String = "13700000000") {
        tap(home, "登录 / 注册")
        val login = Screens.next(home, DXLoginActivity::class.java)
        login.findViewById<EditText>(R.id.login_value).setText(value)
        login.findViewById<android.widget.Button>(R.id.login_send_code).performClick()
        // The code is issued after the send request, so the helper waits until the store holds
        // one. Reading it any earlier would type null into the field.
        waitFor { server.store.lastCode(value) != null }
        login.findViewById<EditText>(R.id.login_code).setText(server.store.lastCode(value))
        login.findViewById<android.widget.Button>(R.id.login_confirm).performClick()
        // A new account gets the set-a-password tip once per process; "later" closes it and the screen.
        waitFor { login.isFinishing || ShadowDialog.getLatestDialog()?.isShowing == true }
        (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing }?.getButton(AlertDialog.BUTTON_NEGATIVE)?.performClick()
        // Returns only once the login screen is finishing, whether or not the tip was shown.
        waitFor { login.isFinishing }
    }

    /**
     * Logs out the way the profile page's script would, by invoking onLogoutClick on the oak
     * bridge. It then confirms the dialog whose message is 是否确认退出登录？ and returns once the locally
     * stored user is cleared.
     */
    private fun logOutFromTheProfile(profile: TMMyProfileActivity) {
        oak(profile).javaClass.getMethod("onLogoutClick").invoke(oak(profile))
        // Matching the message makes sure the positive click goes to the logout dialog and not to
        // an older dialog that is still the latest one.
        waitFor { (ShadowDialog.getLatestDialog() as? AlertDialog)?.let { shadowOf(it).message == "是否确认退出登录？" } == true }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor { TMAccountDataUtils.getLocalUserInfo() == null }
    }

    /** Taps the signed-in user's row of the tab and returns the profile it opens. */
    private fun openProfile(home: DXHomeActivity): TMMyProfileActivity {
        // Precondition: a user must be stored locally. When signed out, this throws before any tap
        // is made.
        val user = TMAccountDataUtils.getLocalUserInfo()!!
        // The row is found by its text, User followed by the tmId, so the test waits until that
        // text is rendered before tapping it.
        waitFor { "User" + user.tmId in texts(home) }
        tap(home, "User" + user.tmId)
        return Screens.next(home, TMMyProfileActivity::class.java)
    }

    /**
     * Returns the object that the profile registered on its WebView under the JavaScript name oak.
     * The test holds it only as Any, so callers reach its methods by name through reflection.
     */
    private fun oak(activity: TMMyProfileActivity): Any = shadowOf(activity.findViewById<WebView>(R.id.webview)).getJavascriptInterface("oak")

    @Test
    fun logInAndOutFromTheTab() {
        val home = myTab()
        logInThroughTheTab(home)
        logOutFromTheProfile(openProfile(home))
        // Once the stored user is cleared, the tab offers its sign-in row again.
        waitFor { "登录 / 注册" in texts(home) }
    }

    @Test
    fun signUpTipSetsAPasswordThatLogsInAfterLogout() {
        // The tip is shown once per process, and an earlier test may already have shown it.
        // Resetting the flag makes the 设置密码 dialog appear here.
        TMLoginUIUtil.hasShownNeedChangePsdTip = false
        val home = myTab()
        tap(home, "登录 / 注册")
        val login = Screens.next(home, DXLoginActivity::class.java)
        login.findViewById<EditText>(R.id.login_value).setText("13800000001")
        login.findViewById<android.widget.Button>(R.id.login_send_code).performClick()
        waitFor { server.store.lastCode("13800000001") != null }
        login.findViewById<EditText>(R.id.login_code).setText(server.store.lastCode("13800000001"))
        login.findViewById<android.widget.Button>(R.id.login_confirm).performClick()
        waitFor { (ShadowDialog.getLatestDialog() as? AlertDialog)?.let { shadowOf(it).title == "设置密码" } == true }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor { login.isFinishing }
        val profile = Screens.next(login, TMMyProfileActivity::class.java)
        waitFor { profile.userInfo != null }
        // data is itself a JSON string nested in the call, e.g.
        // {"cb":"save","data":"{\"passwordRaw\":\"s3cret\",\"nickName\":\"Pw\"}"}. The nickName
        // change is the visible sign that the save reached the stored user.
        val call = jsonOf("cb" to "save", "data" to jsonOf("passwordRaw" to "s3cret", "nickName" to "Pw").toString()).toString()
        oak(profile).javaClass.getMethod("updateRemoteUserInfo", String::class.java).invoke(oak(profile), call)
        // The stored user is fetched again after the update: wait for it before logging out.
        waitFor { TMAccountDataUtils.getLocalUserInfo()!!.nickName == "Pw" }
        logOutFromTheProfile(profile)
        // A freshly built login screen now tries passwords. A wrong one must leave the user signed
        // out and show the server's error toast. Then s3cret signs in as the same account.
        val again = Robolectric.buildActivity(DXLoginActivity::class.java).setup().get()
        again.findViewById<EditText>(R.id.login_value).setText("13800000001")
        again.findViewById<EditText>(R.id.login_password).setText("wrong")
        again.findViewById<android.widget.Button>(R.id.login_confirm).performClick()
        waitFor { ShadowToast.getTextOfLatestToast()?.contains("wrong account or password") == true }
        assertTrue(TMAccountDataUtils.getLocalUserInfo() == null)
        again.findViewById<EditText>(R.id.login_password).setText("s3cret")
        again.findViewById<android.widget.Button>(R.id.login_confirm).performClick()
        waitFor { again.isFinishing }
        // The signed-in tmId matches the one the store holds for this number, so the password
        // login reached the account that the code login created.
        assertEquals(server.store.userByValue("13800000001")!!.tmId, TMAccountDataUtils.getLocalUserInfo()!!.tmId)
    }

    @Test
    fun logoutClearsTheUnreadBadgeOfTheMyTab() {
        // The user and a thumb message from another user exist before login. The first unread
        // count the app requests therefore already includes the message.
        val me = server.store.createUser("13700000000")
        server.store.addMessage(me.tmId, server.store.createUser("d@example.com").tmId, "thumb", jsonOf("type" to "comment", "type_id" to "1", "source_brief" to "x"))
        val home = myTab()
        logInThroughTheTab(home)
        // The bottom navigation's texts include the unread badge, here the count 1.
        waitFor { "1" in texts(home.findViewById(R.id.bottomNavView)) }
        logOutFromTheProfile(openProfile(home))
        waitFor { "1" !in texts(home.findViewById(R.id.bottomNavView)) }
        // D2MessageDataMrg.shared outlives this test. The observers attached to its count
        // observable during the test are removed here so they do not stay attached for later tests
        // in the same process.
        D2MessageDataMrg.shared.messageCountObservable.deleteObservers()
    }

    @Test
    fun profileEditUpdatesTheServerAndTheStoredUser() {
        val home = myTab()
        logInThroughTheTab(home)
        val user = TMAccountDataUtils.getLocalUserInfo()!!
        val profile = openProfile(home)
        // The profile is a local asset page, and the test calls its oak bridge in place of the
        // page's script.
        assertEquals("file:///android_asset/myProfile/index.html", shadowOf(profile.findViewById<WebView>(R.id.webview)).lastLoadedUrl)
        // userInfo is not set at once after the profile opens, so the save is invoked only after
        // it appears.
        waitFor { profile.userInfo != null }
        val call = jsonOf("cb" to "save", "data" to jsonOf("nickName" to "Sorc", "battletag" to "Sorc#1").toString()).toString()
        oak(profile).javaClass.getMethod("updateRemoteUserInfo", String::class.java).invoke(oak(profile), call)
        // The stored user is polled because it changes only after the update comes back. The
        // request's battletag field arrives in the store as battleTag.
        waitFor { TMAccountDataUtils.getLocalUserInfo()!!.nickName == "Sorc" }
        assertEquals("Sorc#1", server.store.users[user.tmId]!!.battleTag)
    }

    @Test
    fun deleteAccountFromTheProfile() {
        val home = myTab()
        logInThroughTheTab(home)
        val user = TMAccountDataUtils.getLocalUserInfo()!!
        val profile = openProfile(home)
        // The bridge call starts the delete screen. The single idle lets that start be recorded
        // before Screens.next reads it.
        oak(profile).javaClass.getMethod("onDeleteAccountClick").invoke(oak(profile))
        waitFor { true }
        val delete = Screens.next(profile, TMAccountDeleteActivity::class.java)
        delete.findViewById<TextView>(R.id.account_delete_confirm).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor { TMAccountDataUtils.getLocalUserInfo() == null }
        // Both sides are checked: the local user is cleared, and the store no longer has the
        // account.
        assertTrue(server.store.users[user.tmId] == null)
    }

    @Test
    fun messagesShowTheirUnreadCountsAndList() {
        // the messages wait on the server before the login, so every count the app asks for holds them
        val me = server.store.createUser("13700000000")
        val other = server.store.createUser("b@example.com")
        // A comment message and a thumb message from the same sender, each counted in its own row.
        // The source_brief Axe is the text the like list shows.
        server.store.addMessage(me.tmId, other.tmId, "comment", jsonOf("comment_id" to "7", "comment_type" to "item", "belong_id" to 101, "content" to "nice find", "source_brief" to "Axe"))
        server.store.addMessage(me.tmId, other.tmId, "thumb", jsonOf("type" to "comment", "type_id" to "7", "belong_type" to "item", "belong_id" to "101", "source_brief" to "Axe"))
        val home = myTab()
        logInThroughTheTab(home)
        // Each row title carries its unread count in parentheses, here 1 for each kind.
        waitFor { "评论消息 (1)" in texts(home) }
        assertTrue("点赞消息 (1)" in texts(home))
        tap(home, "评论消息 (1)")
        val comments = Screens.next(home, D2MessageActivity::class.java)
        waitFor { "nice find" in texts(comments) }
        // Each row opens its own D2MessageActivity. The comment list shows the comment's content,
        // and the like list shows the source_brief.
        tap(home, "点赞消息 (1)")
        val likes = Screens.next(home, D2MessageActivity::class.java)
        waitFor { "Axe" in texts(likes) }
    }

    @Test
    fun languageChangeRetitlesTheRows() {
        val home = myTab()
        // The row label ends with the current language's displayName, so the label is built from
        // that value.
        tap(home, "语言 · " + TMLanguage.ChineseS.displayName())
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The next assertion ties item 2 of the picker to EnglishUS.
        shadowOf(dialog).clickOnItem(2)
        assertEquals(TMLanguage.EnglishUS, TMRegionManager.shared().userLanguage())
        // The rows are retitled in the new language without reopening the tab.
        waitFor { "Language · English" in texts(home) }
    }

    @Test
    fun gameModeSwitchRestartsAtTheLauncherAndBack() {
        val home = myTab()
        // Tapping the row flips the mode from D2 to D4, starts LaunchActivity and finishes the
        // home. The second half flips it back, so the mode ends at D2.
        tap(home, "游戏模式 · " + D2VersionUtils.GameMode.D2.displayName())
        assertEquals(D2VersionUtils.GameMode.D4, D2VersionUtils.getGameMode())
        assertEquals(LaunchActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
        assertTrue(home.isFinishing)
        val again = myTab()
        tap(again, "游戏模式 · " + D2VersionUtils.GameMode.D4.displayName())
        assertEquals(D2VersionUtils.GameMode.D2, D2VersionUtils.getGameMode())
    }

    @Test
    fun policyAndMembershipRowsOpenTheirScreens() {
        val home = myTab()
        tap(home, "隐私政策")
        // Screens.next is given the screen that each row must open.
        Screens.next(home, PolicyActivity::class.java)
        tap(home, "会员")
        Screens.next(home, DXMemberAliPayActivity::class.java)
    }
}
