/*
 * Defines the callbacks and settings a sectioned RecyclerView host asks its owner for: layout
 * metrics, colors, per-section item counts, view holders and refresh handling. Cells are addressed
 * by TMIndexPath. Span count, spacing, padding and the refresh switch have defaults, while colors,
 * the header switch, counts, cell holders and onRefreshing must be implemented.
 */
package com.velvotec.tmuikit.fragment

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.velvotec.tmuikit.util.TMUIUtils

interface TMCollectionDelegate {
    val spanCount: Int
        get() = 5
    val lineSpacing: Int
        get() = 0
    val sectionSpacing: Int
        get() = 0
    /**
     * The dp value is converted to pixels on every read.
     */
    val verticalPadding: Int
        get() = TMUIUtils.DPToPX(8f)
    val sidePadding: Int
        get() = TMUIUtils.DPToPX(12f)
    val backgroundColor: Int
    val enableHeaderView: Boolean
    val enableRefresh: Boolean
        get() = true
    val refreshColors: IntArray
    val refreshBackgroundColor: Int

    fun numberOfSection(): Int
    fun itemCount(section: Int): Int

    fun onBindingViewHolder(holder: RecyclerView.ViewHolder, indexPath: TMIndexPath, realPosition: Int)
    fun onCreatingViewHolder(parent: ViewGroup, indexPath: TMIndexPath): RecyclerView.ViewHolder
    fun onBindingSectionHeaderViewHolder(holder: RecyclerView.ViewHolder, section: Int, realPosition: Int) {}
    fun onCreatingSectionHeaderViewHolder(parent: ViewGroup, section: Int): RecyclerView.ViewHolder {
        // A header is built as an ordinary cell with row -1, so implementers that rely on this
        // default must accept -1.
        return onCreatingViewHolder(parent, TMIndexPath(section, -1))
    }

    //react to swipe to refresh event
    fun onRefreshing()
}
