/*
 * Defines the settings and callbacks an extended sectioned RecyclerView host asks its owner for.
 * Compared with TMCollectionDelegate, it adds item spacing, an optional search bar and button,
 * scroll-edge callbacks, and view types chosen per index path. Refresh colors and background are
 * nullable and default to null. Scroll, search-text and search-button callbacks default to empty
 * bodies, so implementers override only the ones they need.
 */
package com.velvotec.tmuikit.fragment

import android.graphics.Color
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.velvotec.tmuikit.util.TMUIUtils

interface TMECollectionDelegate {
    val spanCount: Int
        get() = 5
    val itemSpacing: Int
        get() = 0
    val lineSpacing: Int
        get() = 0
    val sectionSpacing: Int
        get() = 0
    val verticalPadding: Int
        get() = TMUIUtils.DPToPX(8f)
    val sidePadding: Int
        get() = TMUIUtils.DPToPX(9f)
    val backgroundColor: Int
    val enableHeaderView: Boolean
    val enableSearchBar: Boolean
        get() = false
    val enableSearchBtn: Boolean
        get() = false
    val enableRefresh: Boolean
        get() = true
    val refreshColors: IntArray?
        get() = null
    val refreshBackgroundColor: Int?
        get() = null

    //search stuff
    val searchBackgroundColor: String
        get() = "#272727"
    val searchPlaceHolderText: String
        get() = ""
    val searchIconColor: String
        get() = "#cebc86"
    /**
     * The pair holds two ARGB Ints, the second parsed from a hex string on each read.
     */
    val searchBtnColors: Pair<Int, Int>
        get() = Pair(Color.BLACK, Color.parseColor("#fab100"))

    //data related
    fun numberOfSection(): Int
    fun itemCount(section: Int): Int

    /**
     * Holders are created from the viewType that getItemViewType returns, not from the index path.
     */
    fun onCreatingViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder
    fun onBindingViewHolder(holder: RecyclerView.ViewHolder, indexPath: TMIndexPath, realPosition: Int)
    fun getItemViewType(indexPath: TMIndexPath): Int

    //react to swipe to refresh event
    fun onRefreshing()
    //react to scroll to top
    fun onScrollToTop() {}
    fun onScrollToBottom() {}
    fun onSearchTextChanged(text: String) {}
    fun onSearchBtnClick() {}
}
