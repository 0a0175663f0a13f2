/*
 * Shared setup for the community tests. It logs in and grants membership through the stub server,
 * hosts a single fragment, and finds and taps rows in action sheets and list dialogs by walking
 * view and fragment trees. After every test it waits for the shared HTTP client's calls to end,
 * because that client outlives each test and its server. The helpers poll with waitFor, so each
 * returns only once its effect is visible.
 */
package com.velvotec.d2helper.mainbusiness.community

import android.app.AlertDialog
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.velvotec.d2helper.R
import com.velvotec.d2helper.ServerTest
import com.velvotec.tmuikit.activity.TMBaseActivity
import com.velvotec.tmuikit.fragment.TMAlertSheetDialog
import com.velvotec.tmutils.account.TMAccountDataUtils
import com.velvotec.tmutils.account.UserInfo
import com.velvotec.stubserver.recBuilds
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowAlertDialog

/** Hosts one fragment the way the homes do (a tab fragment in a TMBaseActivity). */
class HostActivity : TMBaseActivity() {
    /**
     * activity_with_single_fragment supplies the frameLayout container whose content host()
     * replaces.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_with_single_fragment)
    }
}

abstract class CommunityTestBase : ServerTest() {

    /** Lets this test's requests end before its server stops, so none is left hanging for the next test. */
    @org.junit.After
    fun drainRequests() {
        // Polls the shared client's dispatcher for up to ten seconds. Each round idles the main
        // looper so callbacks posted there can run and let their calls finish. After ten seconds
        // it stops waiting either way.
        val dispatcher = com.velvotec.tmutils.utils.TMHTTPClientManager.shared().client.dispatcher
        val end = System.currentTimeMillis() + 10000
        while (dispatcher.runningCallsCount() + dispatcher.queuedCallsCount() > 0 && System.currentTimeMillis() < end) {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    fun logIn(member: Boolean = false, value: String = "13900000000"): UserInfo {
        // Requests a code for the number, reads back the code the stub store kept for it, and logs
        // in with that code. A failed send throws at once through error.
        TMAccountDataUtils.requestSendVerificationCode("phone", value, null, { error(it) })
        waitFor { server.store.lastCode(value) != null }
        var user: UserInfo? = null
        var failure: String? = null
        TMAccountDataUtils.login(value, server.store.lastCode(value), null, { info, _ -> user = info }, { failure = it })
        // A loaded whole-suite run can take longer than one waitFor for the first login.
        for (attempt in 1..3) if (runCatching { waitFor { user != null || failure != null } }.isSuccess) break
        // Each waitFor that throws is swallowed and retried, up to three in all. If no callback
        // has fired by then, this check fails and carries the login error.
        check(user != null) { "login failed: $failure" }
        if (member) becomeMember(user!!)
        // Returns the user as stored locally after login and any membership, not the copy passed
        // to the callback.
        return TMAccountDataUtils.getLocalUserInfo()!!
    }

    /** The membership a test grants itself (billing stays unpaid), fetched the way the home does. */
    fun becomeMember(user: UserInfo) {
        // The membership ends one day from now in epoch seconds, so a now of 1700000000 gives
        // 1700086400.
        server.store.grantMembership(user.tmId, System.currentTimeMillis() / 1000 + 86400)
        var done = false
        // The privileges are then fetched into local storage, so later checks on the device see
        // the membership.
        TMAccountDataUtils.requestUserPrivilegesAndSaveToLocal(user, UserInfo.Privilege.Source.Anheihe, { done = true }, null)
        waitFor { done }
    }

    fun <F : Fragment> host(fragment: F): Pair<HostActivity, F> {
        val activity = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        // commitNow attaches the fragment before this returns.
        activity.supportFragmentManager.beginTransaction().replace(R.id.frameLayout, fragment).commitNow()
        return activity to fragment
    }

    /**
     * Lists the view and all its descendants depth first, hidden ones included.
     */
    fun views(view: View): List<View> = listOf(view) +
        if (view is ViewGroup) (0 until view.childCount).flatMap { views(view.getChildAt(it)) } else emptyList()

    /** Taps the row named [text] in the open action sheet. */
    fun tapSheet(activity: FragmentActivity, text: String) {
        waitFor { sheetView(activity) != null }
        // Takes the first TextView whose whole text equals the row name.
        val row = views(sheetView(activity)!!).first { it is TextView && it.text.toString() == text }
        row.performClick()
        // The next sheet may come up at once in the same shared dialog: wait for this row to go.
        waitFor { sheetView(activity)?.let { v -> row in views(v) } != true }
    }

    private fun sheetView(activity: FragmentActivity): View? {
        // Searches child fragment managers too, so a sheet shown from inside a nested fragment is
        // found. The first added TMAlertSheetDialog wins.
        fun all(fm: androidx.fragment.app.FragmentManager): List<Fragment> = fm.fragments.flatMap { listOf(it) + all(it.childFragmentManager) }
        return all(activity.supportFragmentManager).firstOrNull { it is TMAlertSheetDialog && it.isAdded }?.view
    }

    /** Taps row [row] of the latest list dialog (item selector, hero picker). */
    fun tapListDialog(row: Int) {
        // Waits for a showing dialog that contains a ListView before reading it.
        waitFor { (ShadowAlertDialog.getLatestAlertDialog() as? AlertDialog)?.isShowing == true && listOf(ShadowAlertDialog.getLatestAlertDialog().window!!.decorView).flatMap { views(it) }.any { it is ListView } }
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        val list = views(dialog.window!!.decorView).filterIsInstance<ListView>().first()
        // Clicks the row by building its view from the adapter, then passes the row as both
        // position and id.
        list.performItemClick(list.adapter.getView(row, null, list), row, row.toLong())
        waitFor { true }
    }

    /**
     * Reads titleTextView in the action bar's custom view. It throws when the activity has no
     * action bar.
     */
    fun titleOf(activity: TMBaseActivity): String =
        activity.supportActionBar!!.customView.findViewById<TextView>(R.id.titleTextView).text.toString()

    /** The id of the seeded build named [prefix]... */
    fun buildId(prefix: String): Int = server.store.recBuilds.values.first { it.name.startsWith(prefix) }.id
}
