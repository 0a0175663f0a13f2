/*
 * Shows a searchable, filterable list of runewords. When isHot is set it shows the hot list,
 * otherwise the full list. Fetched data lands in originDataArray. Every data, search or filter
 * change calls reloadData, which filters on a coroutine and hands the result back on the main
 * thread to displayDataArray, which the row methods read. A generation counter lets only the
 * newest filter job publish. The row position picks a view type that rounds the card corners. A
 * tap either passes the runeword and its rune items to customSelectedBlock or opens the detail
 * activity.
 */
package com.velvotec.d2helper.mainbusiness.runewords.view

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.velvotec.d2helper.DXUIParameterHelper
import com.velvotec.d2helper.R
import com.velvotec.d2helper.mainbusiness.item.model.D2ItemDao
import com.velvotec.d2helper.mainbusiness.item.model.D2ItemUtils
import com.velvotec.d2helper.mainbusiness.model.ItemEntity
import com.velvotec.d2helper.mainbusiness.model.RunewordsEntity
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
import java.util.concurrent.atomic.AtomicInteger

class D2RWsListFragment(val isHot: Boolean = false) : TMECollectionFragment(), TMECollectionDelegate {

    /**
     * A null field means that criterion is skipped, so a FilterData with all three fields null
     * leaves the list unfiltered.
     */
    class FilterData(val runeNum: Int?, val stuffStr: String?, val slotNum: Int?)

    /**
     * Full list from the last successful load or refresh. It is only replaced, never filtered in
     * place, so each filter pass starts from all runewords.
     */
    var originDataArray: List<RunewordsEntity> = arrayListOf()

    /**
     * Filtered subset that itemCount, getItemViewType and onBindingViewHolder read; only the
     * main-thread block in reloadData assigns it.
     */
    var displayDataArray: List<RunewordsEntity> = arrayListOf()

    /**
     * When set, a row tap resolves the runeword's rune items and calls this on the main thread
     * instead of opening the detail activity.
     */
    var customSelectedBlock: ((RunewordsEntity, Array<ItemEntity>) -> Unit)? = null

    private var keywords: String? = null

    private var filterData: FilterData? = null

    // Incremented by every reloadData call; only the most recent filter job updates the list.
    private val reloadGeneration = AtomicInteger(0)

    /**
     * The filter is read when the coroutine runs, not at this call, so a later update before the
     * job starts is seen by both jobs.
     */
    fun updateFilterData(filter: FilterData) {
        this.filterData = filter
        reloadData {}
    }

    /**
     * Rune, stuff and slot criteria are checked in turn; a failed check skips the rest, and the
     * keyword search then narrows the survivors. The `then` block runs even when a newer call has
     * made this result stale, so callers can still hide spinners or stop refreshing.
     */
    private fun reloadData(then: (() -> Unit)? = null) {
        val generation = reloadGeneration.incrementAndGet()
        GlobalScope.launch {
            val runeNum = filterData?.runeNum
            val stuffString = filterData?.stuffStr
            val slotNum = filterData?.slotNum
            // With no criteria set, originDataArray passes through as is.
            val fillterArrayByPropertys = if (runeNum != null || stuffString != null || slotNum != null) {
                originDataArray.filter {
                    // runeNum must appear as a whole number in the rune number list
                    val containRunes = if (runeNum != null) {
                        // The number must stand alone, bounded by a non-digit or the string ends.
                        // For runeNums "8-13-30", runeNum 3 fails (it sits only inside 13 and 30),
                        // while runeNum 13 matches.
                        it.runeNums != null && Regex(".*(?=.*?(([^0-9]|^)$runeNum([^0-9]|\$))).*").containsMatchIn(it.runeNums!!)
                    } else true
                    val containStuff = if (containRunes && stuffString != null) {
                        // Case-sensitive match against the stuff text in any of these three
                        // languages.
                        arrayListOf(TMLanguage.ChineseS, TMLanguage.ChineseT, TMLanguage.EnglishUS).any { language ->
                            it.stuff?.value(language)?.contains(stuffString) == true
                        }
                    } else containRunes
                    val containSlotNum = if (containStuff && slotNum != null) {
                        // The slot count is the number of dash-separated parts: "8-13-30" gives 3.
                        // A null runeNums never matches.
                        it.runeNums?.split("-")?.size == slotNum
                    } else containStuff
                    return@filter containSlotNum
                }
            } else originDataArray
            // Copied into a local so the null-or-blank check and the filter use one value.
            val keywords = this@D2RWsListFragment.keywords
            val filtedResult = if (!keywords.isNullOrBlank()) {
                fillterArrayByPropertys.filter {
                    // The Chinese names are matched case-sensitively and the English name
                    // case-insensitively. runeNums is matched as plain text, so "13" also matches
                    // "113-2".
                    it.name?.zh_CN?.contains(keywords) == true ||
                            it.name?.zh_TW?.contains(keywords) == true ||
                            it.name?.en_US?.lowercase()?.contains(keywords.lowercase()) == true ||
                            it.runeNums?.contains(keywords) == true
                }
            } else fillterArrayByPropertys
            TMUtils.runBlockInMainThread {
                // A result from a superseded call is dropped, so fast typing cannot leave an older
                // filter on screen.
                if (generation == reloadGeneration.get()) {
                    displayDataArray = filtedResult
                    reloadData()
                }
                then?.invoke()
            }
        }
    }

    /**
     * The loading view only covers an empty list. After a retry from the error view, the old rows
     * stay visible while fetching.
     */
    fun loadData() {
        if (originDataArray.isEmpty()) {
            showLoadingView(true, resources.getDrawable(R.drawable.loading_background))
        }
        if (isHot) {
            // A null result counts as empty. That triggers the error view with a retry, but only
            // while the fragment is still added.
            D2ItemUtils.requestHotRunewordsList { runeArray, _ ->
                originDataArray = runeArray ?: arrayListOf()
                reloadData {
                    showLoadingView(false, null)
                    if (originDataArray.isEmpty() && isAdded) {
                        showErrorView(true, TMUIUtils.getDrawable(resources, R.drawable.error), TMLocalizedStringManager.shared().localizedString("networkError")) {
                            loadData()
                        }
                    }
                }
            }
        } else {
            // The first callback always replaces the data and hides the spinner only if rows
            // arrived. The second callback keeps the previous data when it delivers null, then
            // always hides the spinner and shows the error view if the list is still empty.
            D2ItemUtils.getNewestRunewordsList({
                originDataArray = it
                reloadData {
                    if (originDataArray.isNotEmpty()) {
                        showLoadingView(false, null)
                    }
                }
            }, { newData, _ ->
                if (newData != null) {
                    originDataArray = newData
                }
                reloadData {
                    showLoadingView(false, null)
                    if (originDataArray.isEmpty() && isAdded) {
                        showErrorView(true, resources.getDrawable(R.drawable.error), TMLocalizedStringManager.shared().localizedString("networkError")) {
                            loadData()
                        }
                    }
                }
            })
        }
    }

    /**
     * onViewCreated has already shown the loading view. It is hidden here, and loadData shows it
     * again if nothing is loaded yet. The hasStarted flag limits loading to the first resume.
     */
    override fun onResume() {
        super.onResume()
        showLoadingView(false, null)
        if (!hasStarted) {
            loadData()
            hasStarted = true
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        showLoadingView(true, resources.getDrawable(R.drawable.loading_background))
    }

    private var hasStarted = false

    override val backgroundColor: Int get() = DXUIParameterHelper.shared.backgroundColorNormal.tm_toColor()

    /**
     * One column, so every runeword takes a full-width row.
     */
    override val spanCount: Int get() = 1

    override val verticalPadding: Int get() {
        return TMUIUtils.DPToPX(17f)
    }

    override val enableHeaderView: Boolean get() = false
    override val enableSearchBar: Boolean get() = true
    override val searchBackgroundColor: String get() = DXUIParameterHelper.shared.backgroundColorCard
    override val searchPlaceHolderText: String get() = "请输入关键字、符文编号或点击右上角筛选"
    override val searchIconColor: String get() = "#808080"
    /**
     * Called per text change. Each call starts a new filter job, and the generation check discards
     * the earlier ones.
     */
    override fun onSearchTextChanged(text: String) {
        keywords = text
        reloadData {}
    }

    override fun numberOfSection(): Int {
        return 1
    }

    override fun itemCount(section: Int): Int {
        return displayDataArray.count()
    }

    // 0: first row, 1: middle row, 2: last row, 3: single row
    override fun getItemViewType(indexPath: TMIndexPath): Int {
        // For 3 rows the types are 0, 1, 2; for 2 rows they are 0, 2; for a single row it is 3.
        if (indexPath.item == 0) {
            if (displayDataArray.size == 1) {
                return 3
            }
            return 0
        } else if (indexPath.item == displayDataArray.size - 1) {
            return 2
        }
        return 1
    }

    /**
     * The view type fixes the styling once per holder. cornerRadii holds pixel pairs from top-left
     * clockwise, so type 0 rounds the top corners, 2 the bottom and 3 all four. The first and
     * single rows hide the split line, and the middle and last rows show it grey.
     */
    override fun onCreatingViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.table_item_text_oneline, parent, false)
        val holder = TMHorizentalTextOneLineViewHolder(view)
        val textColor = Color.parseColor(DXUIParameterHelper.shared.textColorDark)
        holder.mainLabel.setTextColor(textColor)
        holder.trailImageView.setImageDrawable(resources.getDrawable(R.drawable.next).tm_renderColor(textColor))
        when (viewType) {
            0 -> {
                holder.splitLineView.setBackgroundColor(Color.TRANSPARENT)
                val background = GradientDrawable()
                background.setColor(Color.parseColor(DXUIParameterHelper.shared.backgroundColorCard))
                background.cornerRadii = floatArrayOf(20f, 20f, 20f, 20f, 0f, 0f, 0f, 0f)
                view.background = background
            }
            1 -> {
                holder.splitLineView.setBackgroundColor(Color.parseColor("#2E2E2E"))
                view.background = ColorDrawable(Color.parseColor(DXUIParameterHelper.shared.backgroundColorCard))
            }
            2 -> {
                holder.splitLineView.setBackgroundColor(Color.parseColor("#2E2E2E"))
                val background = GradientDrawable()
                background.setColor(Color.parseColor(DXUIParameterHelper.shared.backgroundColorCard))
                background.cornerRadii = floatArrayOf(0f, 0f, 0f, 0f, 20f, 20f, 20f, 20f)
                view.background = background
            }
            3 -> {
                holder.splitLineView.setBackgroundColor(Color.TRANSPARENT)
                val background = GradientDrawable()
                background.setColor(Color.parseColor(DXUIParameterHelper.shared.backgroundColorCard))
                background.cornerRadii = floatArrayOf(20f, 20f, 20f, 20f, 20f, 20f, 20f, 20f)
                view.background = background
            }
        }
        return holder
    }

    override fun onBindingViewHolder(holder: RecyclerView.ViewHolder, indexPath: TMIndexPath, realPosition: Int) {
        if (holder !is TMHorizentalTextOneLineViewHolder) {
            return
        }
        // Guards against a position that is out of range after displayDataArray was swapped.
        if (indexPath.item < 0 || indexPath.item >= displayDataArray.size) {
            return
        }
        val item = displayDataArray[indexPath.item]
        // Rendered as HTML: the name in white, then the rune numbers in parentheses. Hot rows add
        // the comment count in grey.
        var nameStr = "<font color='#FFFFFF'>" + item.name?.value() + "( " + item.runeNums + " )" + "</font>"
        if (isHot && item.commentCount != null) {
            nameStr += "&nbsp&nbsp&nbsp&nbsp<font color='#808080'>" + item.commentCount + "个点评</font>"
        }
        holder.mainLabel.text = Html.fromHtml(nameStr, Html.FROM_HTML_MODE_LEGACY)
        holder.clickBlock = {
            if (customSelectedBlock != null) {
                GlobalScope.launch {
                    // Non-numeric parts become 0 and a null runeIds gives no ids. Any id the
                    // lookup does not return is dropped below, and a repeated id yields the same
                    // item twice.
                    val runeIds = (item.runeIds?.split("-")?.map { it.toIntOrNull() ?: 0 } ?: listOf<Int>())
                    // The lookup answers in id order: the runes are handed on in the runeword's own order.
                    val itemArray = D2ItemDao.getLocalItems(runeIds.toTypedArray()).associateBy { it.id }.let { byId -> runeIds.mapNotNull { byId[it] } }
                    TMUtils.runBlockInMainThread {
                        // Read again on the main thread, so clearing the block during the lookup
                        // skips the call.
                        customSelectedBlock?.invoke(item, itemArray.toTypedArray())
                    }
                }
            } else {
                // Missing fields are sent as "" or 0, so the detail activity always finds every
                // extra.
                val intent = Intent(context, D2RWDetailActivity::class.java)
                intent.putExtra("name", item.name?.value() ?: "")
                intent.putExtra("stuff", item.stuff?.value() ?: "")
                intent.putExtra("infoHtml", item.info?.value() ?: "")
                intent.putExtra("runeIds", item.runeIds ?: "")
                intent.putExtra("runeNums", item.runeNums ?: "")
                intent.putExtra("id", item.id ?: 0)
                startActivity(intent)
            }
        }
    }

    /**
     * A null result keeps the current data. The refresh indicator stops after reloadData has run,
     * whether or not its result was published.
     */
    override fun onRefreshing() {
        if (isHot) {
            D2ItemUtils.requestHotRunewordsList { runeArray, _ ->
                if (runeArray != null) {
                    originDataArray = runeArray
                }
                reloadData {
                    this.setRefreshing(false)
                }
            }
        } else {
            D2ItemUtils.syncRemoteRunewordsListToLocal { runeArray, _ ->
                if (runeArray != null) {
                    originDataArray = runeArray
                }
                reloadData {
                    this.setRefreshing(false)
                }
            }
        }
    }
}
