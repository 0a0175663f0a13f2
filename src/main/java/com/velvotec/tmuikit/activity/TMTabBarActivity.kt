/*
 * Base class for a bottom tab bar screen. Subclasses supply the tab items, colours, title keys and
 * a Fragment for each tab order. This class builds the BottomNavigationView menu and swaps
 * fragments in the R.id.content container. A tab selection goes through switchContent, which hides
 * the current fragment and shows or adds the chosen one. It then binds the tab's title, caches the
 * fragment in fragmentDic and calls contentDidSwitch before currentOrder moves on. Badge views are
 * kept in badgeViewDic, one per item index.
 */
package com.velvotec.tmuikit.activity

import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem

import androidx.fragment.app.Fragment

import com.google.android.material.bottomnavigation.BottomNavigationItemView
import com.google.android.material.bottomnavigation.BottomNavigationMenuView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.velvotec.tmuikit.R
import com.velvotec.tmuikit.util.TMUIUtils

import java.util.HashMap

abstract class TMTabBarActivity : TMBaseActivity() {
    // **********************************************************************************
    // *
    // * MARK:- protected fields and methods
    // *
    // **********************************************************************************

    // MARK:- open methods

    /* current showing content */
    fun currentContent(): Fragment? {
        // Null before the first switch, because currentOrder starts at -1.
        return fragmentDic[currentOrder]
    }

    /* bar items */
    protected abstract fun barItems(): List<TMTabBarItem>

    /* get fragment for specific order */
    protected abstract fun fragment(forOrder: Int): Fragment?

    /* get localized title key for specific order */
    protected abstract fun localizedTitleKey(forOrder: Int): String

    /* get fill color of bar background */
    protected abstract fun barBackgroundColor(): String

    /* get color for selected state */
    protected abstract fun selectedColor(): String

    /* get color for normal state */
    protected abstract fun unselectedColor(): String

    /* bar item selected */
    protected abstract fun didSelectItem(item: MenuItem)

    /**
     * Called after the commit and the title binding, but before currentOrder changes, so
     * currentContent() still returns the previous tab here.
     */
    protected abstract fun contentDidSwitch(order: Int)

    /* set badge. set nil for hidden badge */
    fun setBadgeText(text: String?, index: Int) {
        // The index is the item's position in the menu view, which follows the order of
        // barItems(). Out-of-range indexes and a bar without a menu view are ignored.
        val navView = bottomNavView ?: return
        if (navView.childCount == 0) return
        val menuView = navView.getChildAt(0) as? BottomNavigationMenuView ?: return
        if (index < menuView.childCount && index >= 0) {
            val itemView = menuView.getChildAt(index) as? BottomNavigationItemView ?: return
            if (text == null) {
                // Clearing a badge that was never shown does nothing.
                val badgeView = badgeViewDic[index] ?: return
                itemView.removeView(badgeView)
                badgeViewDic.remove(index)
            } else {
                // The cached badge is reused, so repeated calls only change its text. A new badge
                // is inflated without being attached and is added to the item just once below.
                val badgeView = badgeViewDic[index]
                    ?: LayoutInflater.from(this).inflate(R.layout.tm_uikit_bar_badge, itemView, false) as? TMTabBarBadgeView
                    ?: return
                badgeViewDic[index] = badgeView
                badgeView.setBadgeText(text)
                if (badgeView.parent == null) {
                    itemView.addView(badgeView)
                }
            }
        }
    }


    /* switch to content for specific order */
    private fun switchContent(order: Int) {
        // Uses the cached fragment first, otherwise asks the subclass for one. If fragment(order)
        // returns null, nothing switches and no callbacks run.
        val newContent = fragmentDic[order] ?: fragment(order) ?: return
        val curFragment = currentContent()

        val transaction = supportFragmentManager.beginTransaction()

        // Hide old fragment.
        curFragment?.let {
            transaction.hide(it)
        }

        // A fragment added earlier is only hidden and shown again, so each tab keeps its view
        // between switches.
        if (newContent.isAdded) {
            transaction.show(newContent)
        } else {
            transaction.add(R.id.content, newContent)
        }

        // commit() only schedules the transaction, so the title and callback below run before the
        // fragment change is applied.
        transaction.commit()

        bindLocalizedTitle(localizedTitleKey(order))
        // Once cached, fragment(order) is not called again for this order.
        fragmentDic[order] = newContent

        contentDidSwitch(order)

        currentOrder = order
    }


    // **********************************************************************************
    // *
    // * MARK:- private fields and methods
    // *
    // **********************************************************************************

    // MARK: Properties
    private val badgeViewDic: HashMap<Int, TMTabBarBadgeView> = HashMap()
    /**
     * -1 means no tab has been shown yet.
     */
    private var currentOrder = -1
    /**
     * Keyed by tab order; subclasses can read the tabs created so far.
     */
    protected val fragmentDic: MutableMap<Int, Fragment> by lazy { mutableMapOf() }

    /**
     * The lazy lookup must not run before setContentView in onCreate, or it would find no view and
     * stay null.
     */
    private val bottomNavView: BottomNavigationView? by lazy {
        findViewById(R.id.bottomNavView)
    }


    // MARK: Override methods
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_tm_tab_bar)
        configureBottomBar()
        // Tab fragments restored from saved state are removed, so the tabs made below are the only
        // ones in the container.
        if (savedInstanceState != null) {
            removeRestoredFragments(R.id.content)
        }
        // The first tab is shown directly rather than through a selection, so didSelectItem is not
        // called for it.
        switchContent(0)
    }


    // MARK: private methods
    private fun configureBottomBar() {
        val menu = bottomNavView?.menu ?: return
        menu.clear()

        // The list index becomes the menu order, which the listener passes to switchContent, so
        // order 0 is the first item.
        barItems().forEachIndexed { index, tmTabBarItem ->
            menu.add(Menu.NONE, tmTabBarItem.id, index, tmTabBarItem.name)

            menu.findItem(tmTabBarItem.id)?.icon = tmTabBarItem.icon
        }

        bottomNavView?.let {
            // The content switch runs before didSelectItem. Returning true lets the bar mark the
            // item as selected.
            it.setOnNavigationItemSelectedListener { menuItem ->
                switchContent(menuItem.order)
                didSelectItem(menuItem)
                return@setOnNavigationItemSelectedListener true
            }
        }


        // The unchecked state is listed first, so every unchecked item takes unselectedColor and
        // the checked item takes selectedColor.
        val states = arrayOf(intArrayOf(-android.R.attr.state_checked), intArrayOf(android.R.attr.state_checked))
        // Color.parseColor throws IllegalArgumentException for strings it cannot parse.
        val colors = intArrayOf(Color.parseColor(unselectedColor()), Color.parseColor(selectedColor()))

        val csl = ColorStateList(states, colors)
        bottomNavView?.itemTextColor = csl
        bottomNavView?.itemIconTintList = csl

        bottomNavView?.setBackgroundColor(Color.parseColor(barBackgroundColor()))
        bottomNavView?.itemIconSize = TMUIUtils.DPToPX(21.0f)
    }
}
