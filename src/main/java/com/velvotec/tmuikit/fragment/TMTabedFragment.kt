/*
 * Hosts a ViewPager whose pages, count and titles come from abstract methods, with a TabLayout
 * bound to it. onViewCreated installs a pager adapter on the child FragmentManager that forwards
 * to those methods, links the tabs, and applies the optional configuration and colors. It also
 * tracks page changes in currentPageIndex before calling onPageDidShow. Helpers reach the pager
 * and tabs through the view, so they do nothing or return defaults before it exists.
 */
package com.velvotec.tmuikit.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.velvotec.tmuikit.R

abstract class TMTabedFragment: Fragment() {

    class TMTabedFragmentConfiguration(val indicatorHidden: Boolean, val tabMode: TabMode)
    enum class TabMode {
        MODE_SCROLLABLE,
        MODE_FIXED
    }

    /**
     * Updated from onPageSelected and by setCurrentPageIndex; it is not pushed to the ViewPager,
     * so setting it does not change the visible page.
     */
    private var currentPageIndex: Int = 0
    protected fun getCurrentPageIndex() = currentPageIndex
    protected fun setCurrentPageIndex(value: Int) {
        currentPageIndex = value
    }

    /**
     * When null, the indicator and tab mode keep the layout's settings.
     */
    protected abstract fun getTabConfiguration(): TMTabedFragmentConfiguration?
    protected abstract fun tabBackgroundColor(): Int
    protected abstract fun tabTextNormalColor(): Int
    protected abstract fun tabTextSelectedColor(): Int
    protected abstract fun tabIndicatorColor(): Int
    protected abstract fun getFragmentCount(): Int
    protected abstract fun getFragment(position: Int): Fragment
    protected abstract fun getTabTitle(position: Int): CharSequence

    protected val constraintLayout: ConstraintLayout?
        get() = view as? ConstraintLayout

    /**
     * Reads the pager directly, unlike getCurrentPageIndex, and returns 0 when there is no view or
     * no pager.
     */
    protected fun currentPageIndex(): Int {
        val vp = view?.findViewById<ViewPager>(R.id.viewPager) ?: return 0
        return vp.currentItem
    }

    protected fun setTabPadding(left: Int, top: Int, right: Int, bottom: Int) {
        val tabLayout = view?.findViewById<TabLayout>(R.id.tabLayout)
        tabLayout?.setPadding(left, top, right, bottom)
    }

    protected open fun onPageDidShow(index: Int) {

    }

    /**
     * Jumps without animation; the listener from onViewCreated still updates currentPageIndex when
     * the page actually changes.
     */
    protected fun switchViewPagerIndex(index: Int) {
        val vp = view?.findViewById<ViewPager>(R.id.viewPager) ?: return
        vp.setCurrentItem(index, false)
    }

    /**
     * Makes the adapter ask getFragmentCount and getTabTitle again; FragmentPagerAdapter reuses
     * fragments it already added, so getFragment is not called again for existing positions.
     */
    protected fun reloadData() {
        view?.apply {
            findViewById<ViewPager>(R.id.viewPager)?.adapter?.notifyDataSetChanged()
        }
    }

    private inner class InnerTabedPagerAdapter(fm: FragmentManager) :
        FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        override fun getItem(position: Int): Fragment {
            return this@TMTabedFragment.getFragment(position)
        }

        override fun getCount(): Int {
            return this@TMTabedFragment.getFragmentCount()
        }

        override fun getPageTitle(position: Int): CharSequence {
            return this@TMTabedFragment.getTabTitle(position)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_tm_tabed, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val vp = view.findViewById<ViewPager>(R.id.viewPager)
        vp?.apply {
            adapter = InnerTabedPagerAdapter(childFragmentManager)
        }
        // Without a pager nothing else is set up, including the tabs and the page listener.
        vp ?: return
        val tab = view.findViewById<TabLayout>(R.id.tabLayout)
        tab?.setupWithViewPager(vp)
        if (getTabConfiguration()?.indicatorHidden == true) tab?.setSelectedTabIndicator(null)
        if (getTabConfiguration()?.tabMode == TabMode.MODE_FIXED) {
            tab?.tabMode = TabLayout.MODE_FIXED
        } else if (getTabConfiguration()?.tabMode == TabMode.MODE_SCROLLABLE) {
            tab?.tabMode = TabLayout.MODE_SCROLLABLE
        }
        vp.addOnPageChangeListener(object: ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                currentPageIndex = position
                onPageDidShow(position)
            }
        })
        tab?.apply {
            setBackgroundColor(tabBackgroundColor())
            setTabTextColors(tabTextNormalColor(), tabTextSelectedColor())
            setSelectedTabIndicatorColor(tabIndicatorColor())
        }
    }

}
