/*
 * Two-tab pager. Position 0 shows D2MyReleaseFragment under the "myRelease" title and position 1
 * shows D2MyMarketFragment under "myTrade". Tab colors are parsed from DXUIParameterHelper on each
 * call. The fragment contributes no left or right navigation items of its own, and once its view
 * exists it switches to initialIndex when that is not 0.
 */
package com.velvotec.d2helper.mainbusiness.community.view.my

import android.graphics.Color
import android.os.Bundle
import android.view.KeyEvent
import android.view.View

import androidx.fragment.app.Fragment

import com.velvotec.d2helper.DXUIParameterHelper
import com.velvotec.tmuikit.activity.TMBaseActivity
import com.velvotec.tmuikit.activity.TMTabBarItemFragmentDelegate
import com.velvotec.tmuikit.fragment.TMTabedFragment
import com.velvotec.tmutils.TMLocalizedStringManager

class D2MyComContainerFragment(
    private val initialIndex: Int = 0
) : TMTabedFragment(), TMTabBarItemFragmentDelegate {

    /**
     * Must stay in step with the cases in getFragment and getTabTitle; any higher position would
     * get a bare Fragment and an empty title.
     */
    override fun getFragmentCount(): Int = 2

    /**
     * Built once on first request, so every getTabConfiguration call returns the same instance.
     */
    private val tabConf: TMTabedFragmentConfiguration by lazy {
        TMTabedFragmentConfiguration(
            indicatorHidden = false,
            tabMode = TabMode.MODE_SCROLLABLE
        )
    }

    override fun getTabConfiguration(): TMTabedFragmentConfiguration = tabConf

    override fun tabBackgroundColor(): Int {
        return Color.parseColor(DXUIParameterHelper.shared.homePageBarColor)
    }

    override fun tabTextNormalColor(): Int {
        return Color.parseColor(DXUIParameterHelper.shared.textColorNormal)
    }

    override fun tabTextSelectedColor(): Int {
        return Color.parseColor(DXUIParameterHelper.shared.textColorDark)
    }

    override fun tabIndicatorColor(): Int {
        return Color.parseColor(DXUIParameterHelper.shared.normalRedColor)
    }

    override fun getFragment(position: Int): Fragment {
        return when (position) {
            0 -> D2MyReleaseFragment().apply { setDelegate(this) }
            1 -> D2MyMarketFragment().apply { setDelegate(this) }
            else -> Fragment()
        }
    }

    override fun getTabTitle(position: Int): CharSequence {
        return when (position) {
            0 -> TMLocalizedStringManager.shared().localizedString("myRelease")
            1 -> TMLocalizedStringManager.shared().localizedString("myTrade")
            else -> ""
        }
    }

    /**
     * Empty arrays mean this fragment adds no navigation items to the hosting activity.
     */
    override fun perferedRightNavigationItems(): Array<TMBaseActivity.TMNavigationItem> {
        return arrayOf()
    }

    override fun preferredLeftNavigationItems(): Array<TMBaseActivity.TMNavigationItem> {
        return arrayOf()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Set initial tab if specified
        if (initialIndex != 0) {
            // An initialIndex of 1 opens the trade tab; any other non-zero value is passed to
            // switchViewPagerIndex unchecked.
            switchViewPagerIndex(initialIndex)
        }
    }
}
