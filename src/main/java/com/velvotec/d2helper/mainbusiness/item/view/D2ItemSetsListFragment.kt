/*
 * Shows item sets as a single-column, searchable list of card-style rows, and tapping a row opens
 * D2ItemListActivity for that set. loadData fills originDataArray through
 * D2ItemUtils.getNewestItemSets. reloadData then derives displayDataArray from it using the
 * current keywords and asks the base collection to redraw. Search text changes and pull-to-refresh
 * take the same path: they update keywords or originDataArray, then call reloadData. Row count,
 * view type and binding all read displayDataArray, so each row's rounded shape follows its
 * position in the filtered list.
 */
package com.velvotec.d2helper.mainbusiness.item.view

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.velvotec.d2helper.DXUIParameterHelper
import com.velvotec.d2helper.R
import com.velvotec.d2helper.mainbusiness.item.model.D2ItemUtils
import com.velvotec.d2helper.mainbusiness.model.ItemSetEntity
import com.velvotec.d2helper.tm_toColor
import com.velvotec.tmuikit.fragment.TMECollectionDelegate
import com.velvotec.tmuikit.fragment.TMECollectionFragment
import com.velvotec.tmuikit.fragment.TMHorizentalTextOneLineViewHolder
import com.velvotec.tmuikit.fragment.TMIndexPath
import com.velvotec.tmuikit.util.TMUIUtils
import com.velvotec.tmuikit.util.tm_renderColor
import com.velvotec.tmutils.TMLanguage
import com.velvotec.tmutils.TMLocalizedStringManager
import com.velvotec.tmutils.TMUtils
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class D2ItemSetsListFragment : TMECollectionFragment(), TMECollectionDelegate {
    /**
     * Lets onStart call loadData only on the first start, not each time the fragment becomes
     * visible again.
     */
    private var hasStarted = false
    /**
     * Stays null until the first search callback; null or blank means no filtering.
     */
    private var keywords: String? = null
    /**
     * Full unfiltered list, replaced as a whole by the load and refresh callbacks and never edited
     * in place.
     */
    private var originDataArray: List<ItemSetEntity> = listOf()
    var displayDataArray: List<ItemSetEntity> = listOf()

    fun loadData() {
        // The loading view appears only while there is nothing to show, so a later reload keeps
        // existing rows on screen.
        if (originDataArray.isEmpty()) {
            showLoadingView(
                    true,
                    resources.getDrawable(R.drawable.loading_background)
            )
        }
        // The first callback hides the loading view only when it brings data. The second always
        // hides it and shows the retry error only if the list is still empty.
        D2ItemUtils.getNewestItemSets(
                "sets",
                null,
                {
                    originDataArray = it
                    reloadData()
                    if (originDataArray.isNotEmpty()) {
                        showLoadingView(false, null)
                    }
                },
                { entities: List<ItemSetEntity>?, _: Exception? ->
                    if (entities != null) {
                        // A null result keeps the previous list instead of clearing it.
                        originDataArray = entities
                    }
                    reloadData()
                    showLoadingView(false, null)
                    // isAdded is checked because reading resources from a detached fragment
                    // throws.
                    if (originDataArray.isEmpty() && isAdded) {
                        val localizedString =
                                TMLocalizedStringManager.shared().localizedString("networkError")
                        showErrorView(
                                true,
                                resources.getDrawable(R.drawable.error),
                                localizedString
                        ) {
                            // Retrying re-enters loadData, and since the list is still empty, the
                            // loading view shows again.
                            loadData()
                        }
                    }
                }
        )
    }

    override fun reloadData() {
        // A local copy gives the coroutine a stable, smart-cast, non-null value even if
        // onSearchTextChanged changes the field meanwhile.
        val keywords = this.keywords
        // Whitespace-only text such as "  " counts as no filter and shows every set.
        if (keywords == null || keywords.isBlank()) {
            displayDataArray = originDataArray
            super.reloadData()
        } else {
            // Filter off the main thread, matching the keywords against every language's name
            GlobalScope.launch {
                val languages: Array<TMLanguage> = TMLanguage.values()
                // A set matches if its name in any language contains the keywords, with a
                // case-sensitive contains, so typing in one language still finds sets while the UI
                // uses another.
                val filterArray: List<ItemSetEntity> = originDataArray.filter {
                    var contains = false
                    for (language in languages) {
                        // A null name or a null value for a language counts as no match for that
                        // language.
                        if (it.name?.value(language)?.contains(keywords) ?: false) {
                            contains = true
                        }
                    }
                    contains
                }
                // displayDataArray and the redraw are only touched on the main thread, where the
                // adapter reads them.
                TMUtils.runBlockInMainThread {
                    displayDataArray = filterArray
                    super.reloadData()
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        if (!hasStarted) {
            loadData()
            hasStarted = true
        }
    }

    override val spanCount: Int get() {
        return 1
    }

    override val verticalPadding: Int get() {
        return TMUIUtils.DPToPX(17f)
    }

    override val enableHeaderView: Boolean get() {
        return false
    }

    override fun numberOfSection(): Int {
        return 1
    }

    override fun itemCount(section: Int): Int {
        return displayDataArray.size
    }

    /**
     * The type encodes position for the card shape. Three rows give 0, 1, 2; two rows give 0, 2; a
     * single row gives 3.
     */
    override fun getItemViewType(indexPath: TMIndexPath): Int {
        return if (indexPath.item == 0) {
            if (displayDataArray.size == 1) {
                3
            } else {
                0
            }
        } else if (indexPath.item == displayDataArray.size - 1) {
            2
        } else {
            1
        }
    }

    @SuppressLint("ResourceAsColor")
    override fun onCreatingViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The background and divider are fixed here per view type, while binding only sets the
        // text and click action, so a recycled holder keeps the right shape.
        val view = LayoutInflater.from(this.context)
                .inflate(R.layout.table_item_text_oneline, parent, false)
        val viewHolder = TMHorizentalTextOneLineViewHolder(view)
        val textColor =
                DXUIParameterHelper.shared.textColorDark.tm_toColor()
        viewHolder.mainLabel.setTextColor(textColor)
        viewHolder.trailImageView.setImageDrawable(
                resources.getDrawable(R.drawable.next).tm_renderColor(textColor)
        )
        if (viewType == 0) {
            // The first or only row hides its split line.
            viewHolder.splitLineView.setBackgroundColor(Color.TRANSPARENT)
            val drawable = GradientDrawable()
            drawable.setColor(Color.parseColor(DXUIParameterHelper.shared.backgroundColorCard))
            // The radii are x/y pairs for top-left, top-right, bottom-right and bottom-left, so
            // only the top corners are rounded.
            drawable.cornerRadii = floatArrayOf(20f, 20f, 20f, 20f, 0f, 0f, 0f, 0f)
            view.background = drawable
        } else if (viewType == 1) {
            viewHolder.splitLineView.setBackgroundColor(
                    Color.parseColor("#2E2E2E")
            )
            view.background =
                    ColorDrawable(
                            Color.parseColor(
                                    DXUIParameterHelper.shared.backgroundColorCard
                            )
                    )
        } else if (viewType == 2) {
            viewHolder.splitLineView.setBackgroundColor(
                    Color.parseColor("#2E2E2E")
            )
            val drawable = GradientDrawable()
            drawable.setColor(Color.parseColor(DXUIParameterHelper.shared.backgroundColorCard))
            // Only the bottom corners are rounded, so the last row closes the card.
            drawable.cornerRadii = floatArrayOf(0f, 0f, 0f, 0f, 20f, 20f, 20f, 20f)
            view.background = drawable
        } else if (viewType == 3) {
            viewHolder.splitLineView.setBackgroundColor(Color.TRANSPARENT)
            val drawable = GradientDrawable()
            drawable.setColor(Color.parseColor(DXUIParameterHelper.shared.backgroundColorCard))
            // All eight radii set to 20 round every corner of a lone row.
            drawable.cornerRadii = FloatArray(8) {
                20f
            }
            view.background = drawable
        }
        return viewHolder
    }

    override fun onBindingViewHolder(
            holder: RecyclerView.ViewHolder,
            indexPath: TMIndexPath,
            realPosition: Int
    ) {
        val cell: TMHorizentalTextOneLineViewHolder =
                holder as? TMHorizentalTextOneLineViewHolder ?: return
        // The bounds check skips binding for a position that no longer exists after
        // displayDataArray was replaced.
        if (indexPath.item >= 0 && indexPath.item < displayDataArray.size) {
            val entity = displayDataArray[indexPath.item]
            cell.mainLabel.text = entity.name?.value()
            // The lambda captures this row's entity. A missing id is sent as "0", and a missing
            // name as an empty title.
            cell.clickBlock = {
                val intent = Intent(context, D2ItemListActivity::class.java)
                intent.putExtra("fetchMethod", "setId")
                intent.putExtra("fetchValue", (entity.id ?: 0).toString())
                intent.putExtra("title", entity.name?.value() ?: "")
                this.startActivity(intent)
            }
        }
    }

    override fun onSearchTextChanged(text: String) {
        keywords = text
        reloadData()
    }

    override val searchBackgroundColor: String get() {
        return DXUIParameterHelper.shared.backgroundColorCard
    }

    override val searchIconColor: String get() {
        return "#808080"
    }

    /**
     * Null sets keep the current list, and setRefreshing(false) ends the indicator in either case.
     */
    override fun onRefreshing() {
        D2ItemUtils.syncRemoteItemSetsToLocal { sets, _ ->
            if (sets != null) {
                originDataArray = sets
            }
            reloadData()
            setRefreshing(false)
        }
    }

    override val backgroundColor: Int get() {
        return DXUIParameterHelper.shared.backgroundColorNormal.tm_toColor()
    }

    override val enableSearchBar: Boolean get() {
        return true
    }
}
