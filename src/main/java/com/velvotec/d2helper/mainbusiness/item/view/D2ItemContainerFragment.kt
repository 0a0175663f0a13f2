/*
 * Builds a six-tab pager for browsing items: a hot list, three category pages, a sets list and a
 * hero class list. The pager asks getFragmentCount for the number of tabs, then calls getFragment
 * and getTabTitle by position, so all three must stay aligned. Tab colours come from string values
 * in DXUIParameterHelper. The only navigation button is a search icon on the right that opens
 * D2SearchActivity.
 */
package com.velvotec.d2helper.mainbusiness.item.view

import android.content.Intent
import android.graphics.Color
import android.view.KeyEvent
import androidx.fragment.app.Fragment
import com.velvotec.d2helper.D2Application
import com.velvotec.d2helper.DXUIParameterHelper
import com.velvotec.d2helper.R
import com.velvotec.tmuikit.activity.TMBaseActivity
import com.velvotec.tmuikit.activity.TMTabBarItemFragmentDelegate
import com.velvotec.tmuikit.fragment.TMTabedFragment
import com.velvotec.tmutils.TMLocalizedStringManager

class D2ItemContainerFragment : TMTabedFragment(), TMTabBarItemFragmentDelegate {

    /**
     * Tabs use the scrollable mode, so they can run wider than the screen instead of being
     * squeezed to fit.
     */
    override fun getTabConfiguration(): TMTabedFragmentConfiguration = run {
        TMTabedFragmentConfiguration(false, TabMode.MODE_SCROLLABLE)
    }

    /**
     * Each colour is parsed again on every call, and Color.parseColor throws
     * IllegalArgumentException if the helper's string is not a valid colour.
     */
    override fun tabBackgroundColor(): Int = Color.parseColor(DXUIParameterHelper.shared.homePageBarColor)
    override fun tabTextNormalColor(): Int = Color.parseColor(DXUIParameterHelper.shared.textColorNormal)
    override fun tabTextSelectedColor(): Int = Color.parseColor(DXUIParameterHelper.shared.textColorDark)
    override fun tabIndicatorColor(): Int = Color.parseColor(DXUIParameterHelper.shared.normalRedColor)

    /**
     * Each call builds a new fragment and sets it as its own delegate. Positions 1 to 3 share
     * D2ItemCategoryFragment and differ only in the key given to newInstance, which matches the
     * title key at the same position in getTabTitle.
     */
    override fun getFragment(position: Int): Fragment {
        var fragment : Fragment? = null
        when (position) {
            0 -> {
                fragment = D2HotItemListFragment()
                fragment.setDelegate(fragment)
            }
            1 -> {
                fragment = D2ItemCategoryFragment.newInstance("weapons")
                fragment.setDelegate(fragment)
            }
            2 -> {
                fragment = D2ItemCategoryFragment.newInstance("armor")
                fragment.setDelegate(fragment)
            }
            3 -> {
                fragment = D2ItemCategoryFragment.newInstance("other")
                fragment.setDelegate(fragment)
            }
            4 -> {
                fragment = D2ItemSetsListFragment()
                fragment.setDelegate(fragment)
            }
            5 -> {
                fragment = D2HeroClassListFragment()
                fragment.setDelegate(fragment)
            }
        }

        // A position outside 0..5 falls through the when block and gets an empty plain Fragment,
        // so the method never returns null.
        return fragment ?: Fragment()
    }

    /**
     * Titles are looked up as localized string keys in the same order as getFragment, and a
     * position outside 0..5 gets an empty title.
     */
    override fun getTabTitle(position: Int): CharSequence =
        when(position) {
            0 -> TMLocalizedStringManager.shared().localizedString("hot")
            1 -> TMLocalizedStringManager.shared().localizedString("weapons")
            2 -> TMLocalizedStringManager.shared().localizedString("armor")
            3 -> TMLocalizedStringManager.shared().localizedString("other")
            4 -> TMLocalizedStringManager.shared().localizedString("sets")
            5 -> TMLocalizedStringManager.shared().localizedString("heroSpecial")
            else -> ""
        }
    /**
     * Reports 6, one for each of the tabs defined at positions 0..5.
     */
    override fun getFragmentCount(): Int = 6

    override fun preferredLeftNavigationItems(): Array<TMBaseActivity.TMNavigationItem> = arrayOf()
    /**
     * The icon is loaded through the application singleton's resources, and if
     * D2Application.shared is null the chain yields a null drawable.
     */
    override fun perferedRightNavigationItems(): Array<TMBaseActivity.TMNavigationItem> =
        arrayOf(
            TMBaseActivity.TMNavigationItem(
                D2Application.shared?.resources?.getDrawable(R.drawable.search),
                Color.parseColor(DXUIParameterHelper.shared.navigationItemColor)
            ) {
                // The intent is built from this fragment's own context, and the search activity is
                // started from the fragment.
                val intent = Intent(this.context, D2SearchActivity::class.java)
                startActivity(intent)
            }
        )
}
