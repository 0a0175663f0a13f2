/*
 * Robolectric tests of the skill planner, whose UI is a bundled HTML page in a WebView that talks
 * to native code through a JavaScript interface named d2. openPlanner starts the activity and
 * fires onPageFinished by hand, which makes the activity inject its startup script. d2() then
 * calls bridge methods by reflection the way the page does, and the tests read
 * lastEvaluatedJavascript to see what native code sent back. The shadow keeps only the latest
 * script, so save() blanks it first and lastArg() waits for a call to one named function. Local
 * plans go through D2SkillPlanDao; cloud plans end up in the stub server's userSaves.
 */
package com.velvotec.d2helper.mainbusiness.tools

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.webkit.WebView
import com.velvotec.d2helper.R
import com.velvotec.d2helper.ServerTest
import com.velvotec.d2helper.mainbusiness.tools.skill.D2SkillPlanActivity
import com.velvotec.d2helper.mainbusiness.tools.skill.D2SkillPlanDao
import com.velvotec.d2helper.utils.DXUserUtils
import com.velvotec.stubserver.userSaves
import com.velvotec.tmutils.account.TMAccountDataUtils
import com.velvotec.tmutils.account.UserInfo
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowWebView

class SkillPlanTest : ServerTest() {


    /**
     * Set by openPlanner and used later by save() and the tests, so openPlanner must run first in
     * each test.
     */
    private lateinit var activity: D2SkillPlanActivity

    /** Opens the planner the way the tools open it (extras as "My skills" gives them), page loaded. */
    private fun openPlanner(vararg extras: Pair<String, Any>): ShadowWebView {
        val intent = Intent(RuntimeEnvironment.getApplication(), D2SkillPlanActivity::class.java)
        // Only Boolean and String extras are supported; any other value type fails the String
        // cast.
        extras.forEach { (k, v) -> if (v is Boolean) intent.putExtra(k, v) else intent.putExtra(k, v as String) }
        activity = Robolectric.buildActivity(D2SkillPlanActivity::class.java, intent).setup().get()
        val view = activity.findViewById<WebView>(R.id.webview)
        val web = shadowOf(view)
        // The activity must have loaded the bundled planner page.
        assertEquals("file:///android_asset/skill/index.html", web.lastLoadedUrl)
        // Runs the main-looper work posted during setup before the page is reported as finished.
        shadowOf(Looper.getMainLooper()).idle()
        // Robolectric does not really load the page, so calling onPageFinished here is what
        // triggers the injected startup script.
        web.webViewClient.onPageFinished(view, web.lastLoadedUrl)
        return web
    }

    /** Calls the page's `d2` bridge as postToNA does (one string argument, or none). */
    private fun d2(web: ShadowWebView, method: String, vararg arg: String) {
        val bridge = web.getJavascriptInterface("d2")
        // One String parameter type per argument, so calling with no argument looks up the
        // no-argument bridge method.
        val types = arg.map { String::class.java }.toTypedArray()
        // Setting isAccessible lets the reflective invoke reach the method even when the bridge
        // class is not public.
        bridge.javaClass.getMethod(method, *types).apply { isAccessible = true }.invoke(bridge, *arg)
    }

    /**
     * Builds the plan JSON string the page would save, with a fixed levels value and heroIndex 0
     * by default.
     */
    private fun plan(id: String, name: String, heroIndex: Int = 0) =
        JSONObject().put("id", id).put("name", name).put("heroIndex", heroIndex).put("lvls", "%7B%7D").toString()

    /** Saves a plan and waits for its own callback (the page's last script is cleared first, so an earlier save's callback can't stand in for it). */
    private fun save(web: ShadowWebView, id: String, name: String, remote: Boolean) {
        // Evaluating an empty script makes lastEvaluatedJavascript empty. Without this, the
        // callback left over from an earlier save would satisfy the wait at once.
        activity.findViewById<WebView>(R.id.webview).evaluateJavascript("", null)
        // The payload carries the id, the plan JSON as dataStr, the remote flag and the callback
        // name that native code answers through runCb.
        d2(web, "saveToLocal", JSONObject().put("id", id).put("dataStr", plan(id, name)).put("isRemote", remote).put("cb", "saveRemoteBlk").toString())
        waitFor { web.lastEvaluatedJavascript == "runCb('saveRemoteBlk')" }
    }

    /** The JSON argument of the last `fn(…)` the page was given. */
    private fun lastArg(web: ShadowWebView, fn: String): String {
        waitFor { web.lastEvaluatedJavascript.startsWith("$fn(") }
        // Strips "fn(" and the last ")" and wraps the rest in brackets, so the JSON parser
        // unescapes the single string argument. For example, setLocalSaves("[]") becomes ["[]"],
        // and getString(0) gives [].
        return JSONArray("[" + web.lastEvaluatedJavascript.removePrefix("$fn(").substringBeforeLast(")") + "]").getString(0)
    }

    @Test
    fun pickClassSaveReopenRenameDeleteAndShare() {
        val web = openPlanner()
        // With no extras, the startup script defines UIData and ends with onLoad() called with no
        // argument.
        assertTrue(web.lastEvaluatedJavascript.contains("let UIData") && web.lastEvaluatedJavascript.endsWith("onLoad();"))
        // picking a class loads its tree from the server, then tells the page
        d2(web, "loadHero", "sor")
        waitFor { web.lastEvaluatedJavascript.contains("var tabs") }
        assertTrue(web.lastEvaluatedJavascript.startsWith("var lang"))
        web.lastEvaluatedJavascriptCallback.onReceiveValue(null)
        assertEquals("loadHeroDone();", web.lastEvaluatedJavascript)
        // save, rename (same id), list: the quotes of the name survive the injection
        save(web, "100", "Frost", false)
        save(web, "100", "Frost 'n' \"Orb\"", false)
        d2(web, "loadLocal")
        val local = JSONArray(lastArg(web, "setLocalSaves"))
        assertEquals(1, local.length())
        assertEquals("Frost 'n' \"Orb\"", local.getJSONObject(0).getString("name"))
        // After the delete, the empty list is sent as the JSON string "[]".
        d2(web, "deleteLocal", "100")
        waitFor { web.lastEvaluatedJavascript == "setLocalSaves(\"[]\")" }
        // share: the system share sheet with the plan's text
        d2(web, "share", plan("", "Frost"))
        shadowOf(Looper.getMainLooper()).idle()
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val sent = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(plan("", "Frost"), sent.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun cloudPlansSaveListOpenDelete() {
        // Signing up logs the user in, which a remote save needs.
        signUp()
        val web = openPlanner()
        save(web, "200", "Cloud", true)
        // The loadLocal call also reports cloud plans, through setRemoteSaves.
        d2(web, "loadLocal")
        val remote = JSONArray(lastArg(web, "setRemoteSaves")).getJSONObject(0)
        assertEquals("Cloud", remote.getString("name"))
        // Opening a cloud plan sends loadRemoteDataStr along with a script that marks the data as
        // remote.
        d2(web, "openRemote", "200")
        waitFor { web.lastEvaluatedJavascript.startsWith("loadRemoteDataStr(") }
        assertTrue(web.lastEvaluatedJavascript.contains("data.isRemote = true"))
        // Deleting a cloud plan removes it from the server store.
        d2(web, "deleteRemote", "200")
        waitFor { server.store.userSaves.isEmpty() }
    }

    @Test
    fun uploadNeedsMembership() {
        val user = signUp()
        val web = openPlanner()
        save(web, "300", "Local", false)
        // A non-member's upload starts the member product screen for a result, and nothing reaches
        // the server.
        d2(web, "uploadLocal", "300")
        shadowOf(Looper.getMainLooper()).idle()
        val buy = shadowOf(activity).nextStartedActivityForResult
        assertEquals(DXUserUtils.memberProductActivityClass(activity).name, buy.intent.component!!.className)
        assertTrue(server.store.userSaves.isEmpty())
        // a member (granted on the server, privileges refreshed) comes back from the screen and uploads
        server.store.grantMembership(user.tmId, server.store.now() + 3600)
        var refreshed = false
        TMAccountDataUtils.requestUserPrivilegesAndSaveToLocal(user, UserInfo.Privilege.Source.Anheihe, { refreshed = true }, { m, _ -> error(m) })
        waitFor { refreshed }
        shadowOf(activity).receiveResult(buy.intent, Activity.RESULT_CANCELED, null)
        d2(web, "uploadLocal", "300")
        waitFor { server.store.userSaves.isNotEmpty() }
        assertEquals("Local", server.store.userSaves.values.single().name)
        // the local copy goes once it is in the cloud
        waitFor { D2SkillPlanDao.getAllSkillPlans().isEmpty() }
    }

    @Test
    fun savedPlanReopensFromItsExtras() {
        // The encoded initial string is passed to onLoad('…') as it is. After the first script's
        // callback, the isRemote extra produces data.isRemote=true.
        openPlanner("initialEncodedStr" to "%7B%22heroIndex%22%3A2%7D", "isRemote" to true).let { web ->
            assertTrue(web.lastEvaluatedJavascript.endsWith("onLoad('%7B%22heroIndex%22%3A2%7D');"))
            web.lastEvaluatedJavascriptCallback.onReceiveValue(null)
            assertTrue(web.lastEvaluatedJavascript.contains("data.isRemote=true"))
        }
    }
}
