/*
 * Builds the app's home screen as a five-tab bar on top of TMTabBarActivity. barItems gives each
 * tab's title and icon, while fragment and localizedTitleKey turn a tab's order (0 to 4) into its
 * page and its title key. contentDidSwitch copies the shown fragment's preferred navigation
 * buttons into the bar. A message-count observer added in onCreate and removed in onDestroy sets a
 * tab badge. The first onStart shows a policy overlay until the user accepts it, and the back key
 * sends the user to the launcher instead of closing the activity.
 */
package com.velvotec.d2helper

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.KeyEvent
import android.view.MenuItem
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import java.util.Observer

import com.velvotec.d2helper.mainbusiness.PolicyActivity
import com.velvotec.d2helper.mainbusiness.community.view.D2ComContainerFragment
import com.velvotec.d2helper.mainbusiness.item.view.D2ItemContainerFragment
import com.velvotec.d2helper.mainbusiness.message.D2MessageDataMrg
import com.velvotec.d2helper.mainbusiness.message.D2MessageRequestUtils
import com.velvotec.d2helper.mainbusiness.runewords.view.D2RWsContainerFragment
import com.velvotec.d2helper.mainbusiness.setting.D2SettingFragment
import com.velvotec.d2helper.mainbusiness.tools.D2ToolsContainerFragment
import com.velvotec.tmuikit.activity.TMTabBarActivity
import com.velvotec.tmuikit.activity.TMTabBarItem
import com.velvotec.tmuikit.activity.TMTabBarItemFragmentDelegate
import com.velvotec.tmutils.TMLocalizedStringManager
import com.velvotec.tmutils.TMUserPreference
import com.velvotec.tmutils.pay.TMHWServiceUtils

class D2HomeActivity : TMTabBarActivity() {
    /**
     * Starts false and becomes true at the first onStart, so showPolicyIfNeed runs at most once
     * per activity instance.
     */
    private var firstStart = false

    //监听消息并更行tab
    private val messageCountObserver = Observer { _, _ ->
        val count = D2MessageDataMrg.shared.messageCount[D2MessageRequestUtils.MessageType.All] ?: return@Observer
        // A count of 0 gives null, which clears the badge; a count of 3 shows "3".
        val text = if (count == 0) null else "$count"
        setBadgeText(text, 4)
    }

    override fun onDestroy() {
        // The observable belongs to a singleton, so the observer is removed here to stop it from
        // holding this activity and updating it after destruction.
        D2MessageDataMrg.shared.messageCountObservable.deleteObserver(messageCountObserver)
        super.onDestroy()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Color.parseColor throws on a malformed string, so these helper values must be valid hex
        // colors such as "#1e1e1e".
        setNavigationBarBackGroundColor(Color.parseColor(DXUIParameterHelper.shared.homePageBarColor))
        setNavigationBarTextColor(Color.parseColor(DXUIParameterHelper.shared.navigationTextColor))
        // When no service instance exists, the update check is skipped.
        TMHWServiceUtils.serviceInstance?.checkUpdate(this)
        D2MessageDataMrg.shared.messageCountObservable.addObserver(messageCountObserver)
    }

    private fun showPolicyIfNeed() {
        // Once this preference holds true, the overlay is never shown again.
        val key = "D2Policy"
        if (TMUserPreference.getBoolean(key)) {
            return
        }
        val hopeView = layoutInflater.inflate(R.layout.layout_policy, null)
        // If the layout root is not a PolicyInfoView, nothing is shown or saved, so the check runs
        // again for the next activity instance.
        if (hopeView !is PolicyInfoView) {
            return
        }
        val view = hopeView

        val params = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT)
        // Added on top of the existing content at full size, so it covers the tabs until it is
        // removed.
        window?.addContentView(view, params)
        // Only confirming saves the flag and removes the overlay.
        view.confirmClosure = {
            TMUserPreference.saveBoolean(key, true)
            (view.parent as? ViewGroup)?.removeView(view)
        }

        // Cancelling does not save the flag or remove the overlay; it only moves the user to the
        // launcher.
        view.cancelClosure = {
            val homeIntent = Intent(Intent.ACTION_MAIN)
            homeIntent.addCategory(Intent.CATEGORY_HOME)
            startActivity(homeIntent)
        }

        view.openPolicyClosure = {
            startActivity(Intent(baseContext, PolicyActivity::class.java))
        }
    }

    override fun onStart() {
        super.onStart()
        // Asks for a message-count refresh on every start, before the first-start check returns.
        D2MessageDataMrg.shared.tryUpdateMesssageCountIfNeed()
        if (firstStart) {
            return
        }
        firstStart = true
        showPolicyIfNeed()
    }

    override fun contentDidSwitch(order: Int) {
        // If no fragment has been created yet for this order, the navigation buttons stay as they
        // are.
        val fragment = fragmentDic[order] ?: return
        if (fragment is TMTabBarItemFragmentDelegate) {
            rightNavigationItems = (fragment.perferedRightNavigationItems())
            leftNavigationItems = (fragment.preferredLeftNavigationItems())
        } else {
            // A fragment that does not implement the delegate clears the buttons on both sides.
            rightNavigationItems = (arrayOf())
            leftNavigationItems = (arrayOf())
        }
    }

    override fun barItems(): List<TMTabBarItem> {
        val list = ArrayList<TMTabBarItem>()
        list.add(TMTabBarItem(TMLocalizedStringManager.shared().localizedString("items"), 0, resources.getDrawable(R.drawable.tab_item)))
        list.add(TMTabBarItem(TMLocalizedStringManager.shared().localizedString("runewords"), 1, resources.getDrawable(R.drawable.tab_rune)))
        // The numbers are menu item ids; a tab's order is its position in this list, so fragment()
        // and localizedTitleKey() get 0 to 4.
        list.add(TMTabBarItem(TMLocalizedStringManager.shared().localizedString("community"), 1001, resources.getDrawable(R.drawable.tab_rec)))
        list.add(TMTabBarItem(TMLocalizedStringManager.shared().localizedString("tools"), 2, resources.getDrawable(R.drawable.tab_tools)))
        list.add(TMTabBarItem(TMLocalizedStringManager.shared().localizedString("my"), 3, resources.getDrawable(R.drawable.tab_my_home)))
        return list
    }

    override fun fragment(forOrder: Int): Fragment {
        return when (forOrder) {
            0 -> {
                D2ItemContainerFragment()
            }
            1 -> {
                D2RWsContainerFragment()
            }
            2 -> {
                D2ComContainerFragment()
            }
            3 -> {
                // The tools fragment serves as its own delegate.
                D2ToolsContainerFragment().also {
                    it.setDelegate(it)
                }
            }
            else -> D2SettingFragment()
        }
    }

    /**
     * Order 4, the "my" tab, and any other order return an empty key.
     */
    override fun localizedTitleKey(forOrder: Int): String {
        return when (forOrder) {
            0 -> "app_name"
            1 -> "runes"
            2 -> "community"
            3 -> "tools"
            else -> ""
        }
    }

    override fun selectedColor(): String {
        return "#FFCB8E"
    }

    override fun unselectedColor(): String {
        return "#808080"
    }

    override fun barBackgroundColor(): String {
        return DXUIParameterHelper.shared.homePageBarColor
    }

    override fun didSelectItem(item: MenuItem) {

    }

    /**
     * A null event is handed to the superclass unchanged.
     */
    override fun dispatchKeyEvent(event: KeyEvent?): Boolean {
        event ?: return super.dispatchKeyEvent(event)
        // The back key is consumed here, so the activity is put in the background and not
        // finished.
        if (event.keyCode == KeyEvent.KEYCODE_BACK) {
            val homeIntent = Intent(Intent.ACTION_MAIN)
            homeIntent.addCategory(Intent.CATEGORY_HOME)
            startActivity(homeIntent)
            return true
        }
        return super.dispatchKeyEvent(event)
    }
}
