/*
 * Hosts a four-tab home screen on the TMTabBarActivity base: barItems supplies the tabs, fragment
 * builds each tab's content, and contentDidSwitch applies that content's navigation items and
 * action bar visibility. onCreate registers two observers on shared observables, and onDestroy
 * removes both. The message count observer drives the badge on tab order 3, and the login observer
 * requests user privileges. onStart refreshes the message count on each start. On the first start
 * of this instance it also overlays the policy prompt unless its preference flag is set. A back
 * key press opens the launcher home screen unless the current tab's content handles it first.
 */
package com.velvotec.d2helper

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.MenuItem
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import com.velvotec.d2helper.mainbusiness.DXHomePageFragment
import com.velvotec.d2helper.mainbusiness.PolicyActivity
import com.velvotec.d2helper.mainbusiness.community.view.D2RecBuildListFragment
import com.velvotec.d2helper.mainbusiness.community.view.market.D2MarketRecordListFragment
import com.velvotec.d2helper.mainbusiness.message.D2MessageDataMrg
import com.velvotec.d2helper.mainbusiness.message.D2MessageRequestUtils
import com.velvotec.d2helper.mainbusiness.setting.D2SettingFragment
import com.velvotec.d2helper.utils.D2VersionUtils
import com.velvotec.d2helper.utils.DXUserUtils
import com.velvotec.tmuikit.activity.TMNormalWebFragment
import com.velvotec.tmuikit.activity.TMTabBarActivity
import com.velvotec.tmuikit.activity.TMTabBarItem
import com.velvotec.tmuikit.activity.TMTabBarItemFragmentDelegate
import com.velvotec.tmutils.TMUserPreference
import com.velvotec.tmutils.account.TMAccountDataUtils
import com.velvotec.tmutils.account.TMUserLoginStateObservable
import com.velvotec.tmutils.account.UserInfo
import com.velvotec.tmutils.pay.TMHWServiceUtils
import java.util.Observer

class DXHomeActivity  : TMTabBarActivity() {

    /**
     * Set on the first onStart and never cleared, so the policy check runs once per activity
     * instance.
     */
    private var firstStart = false

    /**
     * Assigned only when fragment builds the tab for an order other than 0, 1 or 2; once set,
     * loginStateObserver stops requesting privileges.
     */
    private var settingFragment :D2SettingFragment? = null

    /**
     * Reads the All entry: a missing entry leaves the badge untouched, zero clears it, and any
     * other count, e.g. 7, shows "7" on tab order 3.
     */
    private val messageCountObserver = Observer { _, _ ->
        D2MessageDataMrg.shared.messageCount[D2MessageRequestUtils.MessageType.All]?.let {
            setBadgeText(
                if (it == 0) null else it.toString(),
                3
            )
        }
    }

    /**
     * Acts only on a logged-in state with a stored local user, and only while the settings tab has
     * not been built yet.
     */
    private val loginStateObserver = Observer { _, _ ->
        if (TMUserLoginStateObservable.shared.getState() != TMUserLoginStateObservable.UserLogInState.loggedIn) {
            return@Observer
        }
        if (settingFragment != null){
            return@Observer
        }
        val user : UserInfo = TMAccountDataUtils.getLocalUserInfo() ?: return@Observer
        TMAccountDataUtils.requestUserPrivilegesAndSaveToLocal(user , UserInfo.Privilege.Source.Anheihe , null ,null)
    }

    override fun onCreate (savedInstanceState:  Bundle?){
        super.onCreate(savedInstanceState)

        // Both colors come from the palette chosen for the app type; tm_toColor throws if a
        // palette string cannot be parsed as a color.
        setNavigationBarBackGroundColor(DXUIParameterHelper.shared.homePageBarColor.tm_toColor())
        setNavigationBarTextColor(DXUIParameterHelper.shared.navigationTextColor.tm_toColor())


        // Runs only when a service instance exists.
        TMHWServiceUtils.serviceInstance?.checkUpdate(this)

        // Both observers capture this activity in their lambdas, so they must be removed again in
        // onDestroy.
        D2MessageDataMrg.shared.messageCountObservable.addObserver(messageCountObserver)
        TMUserLoginStateObservable.shared.addObserver(loginStateObserver)

    }

    private fun showPolicyIfNeed (){
        // Only the confirm action below writes this flag, so cancelling leaves it unset and the
        // prompt returns on a later first start.
        if (TMUserPreference.getBoolean("D2Policy")){
            return
        }

        val inflater = layoutInflater
        // Inflated without a parent; the root must itself be a PolicyInfoView or nothing is shown.
        val view = inflater.inflate(R.layout.layout_policy , null) ?:return
        val policyView : PolicyInfoView = view as? PolicyInfoView ?:return

        // -1 by -1 is MATCH_PARENT in both directions, so the prompt covers the whole window on
        // top of the tabs.
        val layoutParams = ConstraintLayout.LayoutParams(-1, -1)
        window?.addContentView(policyView, layoutParams)
        policyView.confirmClosure = confirmClosure@{
            // The flag is saved before the removal step, so it is stored even when the view has no
            // ViewGroup parent to remove it from.
            TMUserPreference.saveBoolean("D2Policy" ,true);
            val parent = policyView.parent as? ViewGroup ?: return@confirmClosure
            parent.removeView(policyView)
        }
        // Cancel opens the launcher home screen; the overlay stays attached and the flag stays
        // unset.
        policyView.cancelClosure = {
            val home = Intent(Intent.ACTION_MAIN)
            home.addCategory(Intent.CATEGORY_HOME)
            startActivity(home)
        }

        policyView.openPolicyClosure = {
            val privacyIntent = Intent(baseContext, PolicyActivity::class.java)
            startActivity(privacyIntent)
        }
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, before the first-start guard.
        D2MessageDataMrg.shared.tryUpdateMesssageCountIfNeed()
        if (firstStart){
            return
        }
        firstStart = true
        showPolicyIfNeed()
    }

    override fun onDestroy() {
        // Both observers are detached before super, so neither runs against this activity after it
        // is destroyed.
        D2MessageDataMrg.shared.messageCountObservable.deleteObserver(messageCountObserver)
        TMUserLoginStateObservable.shared.deleteObserver(loginStateObserver)
        super.onDestroy()
    }

    override fun contentDidSwitch(order: Int) {
        // An order with no fragment in fragmentDic leaves the bar state as it is.
        val f = fragmentDic[order] ?: return

        if (f is TMTabBarItemFragmentDelegate) {

            rightNavigationItems = (f.perferedRightNavigationItems())
            leftNavigationItems = (f.preferredLeftNavigationItems())
            if (f.isHiddenActionBar()){
                supportActionBar?.hide()
            }else{
                supportActionBar?.show()
            }
        }else{
            // Content without the delegate gets empty bars and a visible action bar.
            rightNavigationItems = (emptyArray())
            leftNavigationItems = (emptyArray())
            supportActionBar?.show()
        }
    }

    override fun barItems(): MutableList<TMTabBarItem> {
        val result: MutableList<TMTabBarItem> = mutableListOf()
        // A tab is added only when its drawable loads, so a drawable that fails to load drops that
        // tab while the others keep their fixed orders 0 to 3.
        val resource = resources ?: return result
        ResourcesCompat.getDrawable(resource, R.drawable.web_home, null)?.let {
            result.add(TMTabBarItem("首页", 0, it))
        }
        ResourcesCompat.getDrawable(resource, R.drawable.game, null)?.let {
            result.add(TMTabBarItem("玩法攻略", 1, it))
        }
        ResourcesCompat.getDrawable(resource, R.drawable.market, null)?.let {
            result.add(TMTabBarItem("集市", 2, it))
        }
        ResourcesCompat.getDrawable(resource, R.drawable.tab_my_home, null)?.let {
            result.add(TMTabBarItem("我的", 3, it))
        }
        return result
    }

    override fun didSelectItem(item: MenuItem) {

    }

    override fun fragment(forOrder: Int): Fragment {

        // For example, if queryString returns "a=1", query becomes "nav=0&a=1"; with null it stays
        // "nav=0".
        var query = "nav=0"
        val q = DXUserUtils.queryString()
        if (q != null){
            query = "$query&$q"
        }
        val f :Fragment
        when (forOrder) {
            0 -> {
                // In D2 game mode the first two tabs are native fragments; in any other mode they
                // load web pages carrying the built query.
                if (D2VersionUtils.getGameMode() == D2VersionUtils.GameMode.D2) {
                    f = DXHomePageFragment ()
                } else {
                    f = TMNormalWebFragment ("https://app-host.example/static/dcore?$query" ,false)
                }
            }
            1 -> {
                if (D2VersionUtils.getGameMode() == D2VersionUtils.GameMode.D2) {
                        val rec = D2RecBuildListFragment ()
                        f = rec
                        // The list fragment acts as its own delegate, as the market list does
                        // below.
                        rec.setDelegate(rec)
                } else {
                    f = TMNormalWebFragment ("https://app-host.example/static/dcore/?$query#/pub-bd" , false)
                }
            }
            2 -> {
                val marketList = D2MarketRecordListFragment ()
                marketList.setDelegate(marketList)
                f = marketList
            }
            else -> {
                val setting = D2SettingFragment ()
                f = setting
                settingFragment = setting
            }
        }

        return f
    }

    override fun selectedColor(): String {
        return DXUIParameterHelper.shared.textColorDark
    }

    override fun unselectedColor(): String {
        return DXUIParameterHelper.shared.textColorNormal
    }

    override fun barBackgroundColor(): String {
        return DXUIParameterHelper.shared.homePageBarColor
    }

    override fun localizedTitleKey(forOrder: Int): String {
        // Orders outside 0 to 2, including the settings tab, get an empty key.
        var string = ""
        when (forOrder) {
            0 -> {
                string = "app_name_anheihe"
            }
            1 -> {
                string = "guide"
            }
            2 -> {
                string = "market"
            }
        }

        return string
    }

    override fun dispatchKeyEvent(event: KeyEvent?): Boolean {

        // The current tab's content sees the event first; a true result ends handling here.
        val fragment = currentContent() as? TMTabBarItemFragmentDelegate
        if (fragment != null) {
            val result = fragment.dispatchKeyEvent(event)
            if (result){
                return true
            }
        }

        if (event != null) {
            // Only the back key's down event is taken: it opens the launcher home screen and
            // reports the event as handled, leaving this activity in place, while the up event and
            // all other keys go to super.
            if (event.keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN) {
                val home = Intent(Intent.ACTION_MAIN)
                home.addCategory(Intent.CATEGORY_HOME)
                startActivity(home)
                return true
            }
        }

        return super.dispatchKeyEvent(event)
    }
}
