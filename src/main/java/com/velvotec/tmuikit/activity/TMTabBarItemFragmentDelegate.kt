package com.velvotec.tmuikit.activity

import android.view.KeyEvent

import com.velvotec.tmuikit.activity.TMBaseActivity.TMNavigationItem

/**
 * The fragment of a tab supplies its own navigation items and may hide the action bar or consume
 * key events.
 */
interface TMTabBarItemFragmentDelegate {
    fun perferedRightNavigationItems(): Array<TMNavigationItem>
    fun preferredLeftNavigationItems(): Array<TMNavigationItem>
    // In default, action bar will be shown. Return true to hidden action bar
    fun isHiddenActionBar(): Boolean {
        return false
    }

    /**
     * Handle key event
     */
    fun dispatchKeyEvent(event: KeyEvent?): Boolean {
        // Returning false leaves the key event to the default handling.
        return false;
    }

}
