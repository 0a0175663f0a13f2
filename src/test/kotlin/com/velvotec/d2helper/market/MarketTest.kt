/*
 * Supplies the screen-level helpers the market tests build on: a host activity that shows the
 * market list fragment with its navigation items, and a base class that logs a user in, seeds
 * records in the stub server, opens activities and finds, reads and taps views by their text.
 * Views are laid out at a fixed 1080 × 8000 size before searching, so lists bind many rows without
 * a real window. Activities the app starts are taken from the starting activity, which consumes
 * them, and asynchronous steps are awaited with waitFor from ServerTest. The UI kit's dialogs are
 * shared and are dismissed after each test.
 */
package com.velvotec.d2helper.market

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.velvotec.d2helper.R
import com.velvotec.d2helper.ServerTest
import com.velvotec.d2helper.mainbusiness.community.view.market.D2MarketRecordListFragment
import com.velvotec.stubserver.MarketRecord
import com.velvotec.stubserver.market
import com.velvotec.tmuikit.activity.TMBaseActivity
import com.velvotec.tmuikit.fragment.TMAlertSheetDialog
import com.velvotec.tmuikit.fragment.TMImagePreviewDialog
import com.velvotec.tmuikit.fragment.TMLoadingDialog
import com.velvotec.tmutils.TMLanguage
import com.velvotec.tmutils.TMRegionManager
import com.velvotec.tmutils.account.TMAccountDataUtils
import com.velvotec.tmutils.account.UserInfo
import org.junit.After
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog

/** DXHomeActivity's market tab (tab 2) on its own: the list fragment as its own delegate, its nav items in the bar. */
class MarketTabActivity : TMBaseActivity() {
    /**
     * Set in onCreate; tests read its dataArray and filterData.
     */
    lateinit var list: D2MarketRecordListFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_with_single_fragment)
        list = D2MarketRecordListFragment().also { it.setDelegate(it) }
        // commitNow attaches the fragment before onCreate returns, so list is usable as soon as
        // open() hands the activity back.
        supportFragmentManager.beginTransaction().replace(R.id.frameLayout, list).commitNow()
        // The tests click rightNavigationItems[0] for the filter form and leftNavigationItems[0]
        // for My Records.
        rightNavigationItems = list.perferedRightNavigationItems()
        leftNavigationItems = list.preferredLeftNavigationItems()
    }
}

/** Screen helpers shared by the market tests. */
abstract class MarketTestBase : ServerTest() {
    /**
     * A stored language wins over the locale, as AccountTest shows, so the English texts compared
     * in these tests do not depend on the JVM locale.
     */
    @Before
    fun english() = TMRegionManager.shared().setUserLanguage(TMLanguage.EnglishUS)

    /** The UI kit's sheet, preview and loading dialogs are app-wide singletons: none may outlive a test. */
    @After
    fun closeDialogs() {
        // The sheet and preview are dismissed only when added; the loading dialog is dismissed
        // regardless.
        if (TMAlertSheetDialog.shared.isAdded) TMAlertSheetDialog.dismiss()
        if (TMImagePreviewDialog.shared.isAdded) TMImagePreviewDialog.dismiss()
        TMLoadingDialog.dismiss()
        // Idling the main looper runs the queued dismissals before the next test starts.
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun logIn(value: String = "13700000000", battleTag: String? = "Buyer#4242"): UserInfo {
        // The stub server records the code it sends, so the test reads it back instead of
        // receiving it.
        TMAccountDataUtils.requestSendVerificationCode("phone", value, null, { error(it) })
        waitFor { server.store.lastCode(value) != null }
        var user: UserInfo? = null
        // error(it) turns a failure callback into an IllegalStateException.
        TMAccountDataUtils.login(value, server.store.lastCode(value), null, { info, _ -> user = info }, { error(it) })
        waitFor { user != null }
        // Passing null for battleTag skips the profile step.
        if (battleTag != null) setProfile(user!!, battleTag)
        // Returns the stored user, which setProfile refreshed, not the object the login callback
        // gave.
        return TMAccountDataUtils.getLocalUserInfo()!!
    }

    /** What the profile screen does: nickname and battle tag on the server, then the stored user refreshed. */
    fun setProfile(user: UserInfo, battleTag: String) {
        var done = false
        TMAccountDataUtils.requestUpdateRemoteUserInfo(nickName = "Buyer", battletag = battleTag, userInfo = user, success = { done = true }, fail = { m, _ -> error(m) })
        waitFor { done }
        // done is reset so the second wait needs the refresh's own callback.
        done = false
        TMAccountDataUtils.requestUserInfoAndUpdateLocal(user) { _, _ -> done = true }
        waitFor { done }
    }

    /** A record of [user] held by the server, as the release route would make it. */
    fun own(user: UserInfo, state: String, mainType: String = "OTHER", desc: String = "mine"): MarketRecord = synchronized(server.store) {
        // Made under the store's lock with a fixed price of 10 gold on PC in mode D2, and inserted
        // at index 0 so the newest comes first; the object held in the store is returned, so later
        // reads show its current fields.
        MarketRecord(server.store.newId(), user.tmId, "D2").apply {
            this.mainType = mainType; this.desc = desc; priceType = "GOLD"; priceCount = 10; platform = "PC"
            this.state = state; updateTime = server.store.now()
        }.also { server.store.market.records.add(0, it) }
    }

    /**
     * The intent's component is set to cls; setup() takes the activity through create, start and
     * resume until visible.
     */
    fun <T : AppCompatActivity> open(cls: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(cls, (intent ?: Intent()).setClassName("com.velvotec.anheihe", cls.name)).setup().get()

    /** The activity [from] started last (for a result or not), created and shown. */
    fun <T : AppCompatActivity> next(from: Activity, cls: Class<T>): T = nextController(from, cls).get()

    fun <T : AppCompatActivity> nextController(from: Activity, cls: Class<T>): ActivityController<T> {
        // nextStartedActivity removes the intent it returns, so each started activity can be taken
        // only once; nothing started is an error.
        val intent = shadowOf(from).nextStartedActivity ?: error("nothing started")
        // An unexpected activity fails with the name of the class that was started.
        check(intent.component?.className == cls.name) { "started ${intent.component?.className}" }
        return Robolectric.buildActivity(cls, intent).setup()
    }

    fun View.layoutNow(): View = apply {
        // Exact measure specs give the tree a size without a window; the large height lets a
        // RecyclerView bind many rows.
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 8000)
    }

    fun texts(root: View?): List<String> {
        val out = ArrayList<String>()
        fun walk(v: View) {
            // A view that is not VISIBLE is skipped with its whole subtree.
            if (v.visibility != View.VISIBLE) return
            if (v is TextView) out.add(v.text.toString())
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        // A null root yields an empty list.
        root?.layoutNow()?.let { walk(it) }
        return out
    }

    fun texts(a: Activity) = texts(a.window.decorView)

    /** Taps the nearest clickable view around the text [text] under [root]. */
    fun tap(root: View, text: String) {
        fun find(v: View): View? {
            if (v is TextView && v.text.toString() == text && v.visibility == View.VISIBLE) return v
            // Depth-first: the first matching TextView in child order wins.
            if (v is ViewGroup) for (i in 0 until v.childCount) find(v.getChildAt(i))?.let { return it }
            return null
        }
        var v: View? = find(root.layoutNow()) ?: error("no \"$text\" in ${texts(root)}")
        // Climbs from the label to the nearest view with a click listener, e.g. the row that owns
        // the tap; the label itself counts if it has one.
        while (v != null && !v.hasOnClickListeners()) v = v.parent as? View
        (v ?: error("\"$text\" is not clickable")).performClick()
        // The condition is met at once, as after every tap here; the call only lets waitFor take
        // its pass.
        waitFor { true }
    }

    fun tap(a: Activity, text: String) = tap(a.window.decorView, text)

    /** Taps an entry of the sheet on screen. */
    fun sheet(text: String) = tap(TMAlertSheetDialog.shared.view ?: error("no sheet"), text)

    /**
     * A null latest dialog, or one of another class, makes the cast throw.
     */
    fun latestDialog(): AlertDialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog

    /** The tip a successful release shows (the form closes once it is confirmed). */
    fun releasedTip(): AlertDialog {
        // Waits for the title the release screen gives a successful release.
        waitFor { ShadowAlertDialog.getLatestAlertDialog()?.let { shadowOf(it).title?.toString() } == "发布成功" }
        return latestDialog()
    }

    /** Taps the positive button of the dialog on screen. */
    fun positive() {
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor { true }
    }

    fun <V : View> findAll(root: View, cls: Class<V>): List<V> {
        val out = ArrayList<V>()
        fun walk(v: View) {
            // The root itself is included when it matches.
            if (cls.isInstance(v)) out.add(cls.cast(v)!!)
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(root)
        return out
    }

    fun list(a: Activity): RecyclerView {
        // The first RecyclerView found depth-first; the !! throws if the screen has none.
        fun find(v: View): RecyclerView? = v as? RecyclerView ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        return find(a.window.decorView.layoutNow())!!
    }

    /** The image of the row at [position] (D2MarketCellViewHolder's imageView). */
    fun rowImage(a: Activity, position: Int): ImageView =
        list(a).findViewHolderForAdapterPosition(position)!!.itemView.findViewById(R.id.imageView)
}
