/*
 * Shows a searchable, single-column list of items grouped into colour sections, using fetch
 * settings stored in the fragment's argument Bundle. On the first onResume, loadData asks
 * D2ItemUtils for the item list and stores the result in originDataArray. reloadData then filters
 * that list by search keywords and an optional colour into displayDataArray and redraws the list.
 * The collection delegate overrides below build and bind the rows from displayDataArray.
 * Pull-to-refresh (onRefreshing) and search input (onSearchTextChanged) also end in reloadData,
 * and tapping a row either calls customSelectedBlk or opens D2ItemDetailActivity.
 */
package com.velvotec.d2helper.mainbusiness.item.view

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.velvotec.d2helper.DXUIParameterHelper
import com.velvotec.d2helper.R
import com.velvotec.d2helper.mainbusiness.item.model.D2ItemDao.Companion.ColorSet
import com.velvotec.d2helper.mainbusiness.item.model.D2ItemRequestManager.ItemListFetchMethod
import com.velvotec.d2helper.mainbusiness.item.model.D2ItemUtils
import com.velvotec.d2helper.mainbusiness.model.ItemEntity
import com.velvotec.d2helper.tm_toColor
import com.velvotec.d2helper.utils.D2Color
import com.velvotec.d2helper.utils.D2FileUtils
import com.velvotec.tmuikit.fragment.TMECollectionDelegate
import com.velvotec.tmuikit.fragment.TMECollectionFragment
import com.velvotec.tmuikit.fragment.TMHorizentalPicAndTwoLineViewHolder
import com.velvotec.tmuikit.fragment.TMIndexPath
import com.velvotec.tmuikit.fragment.TMSectionHeaderTitleViewHolder
import com.velvotec.tmuikit.util.TMUIUtils
import com.velvotec.tmutils.TMLanguage
import com.velvotec.tmutils.TMLocalizedStringManager
import com.velvotec.tmutils.TMUtils
import com.velvotec.tmutils.extension.tm_safeGet
import com.velvotec.tmutils.utils.TMJsonUtils
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

open class D2ItemListFragment : TMECollectionFragment(), TMECollectionDelegate {
    /**
     * When set, it runs after D2ItemUtils.addItemInfo has finished for the tapped item, and the
     * detail activity is not started.
     */
    var customSelectedBlk: ((ItemEntity) -> Unit)? = null  // 替换点击逻辑的回调

    /**
     * Makes sure loadData runs only on the first onResume; later resumes only hide the loading
     * view.
     */
    private var firstStart = false
    /**
     * Unfiltered sections from the latest fetch or refresh; reloadData always filters from this
     * list.
     */
    protected var originDataArray = arrayListOf<ColorSet>()
    /**
     * What the list actually shows: either the same list object as originDataArray when nothing is
     * filtered, or a newly built filtered list.
     */
    protected var displayDataArray = arrayListOf<ColorSet>()
    /**
     * Last search text; stays null until onSearchTextChanged is first called.
     */
    private var keywords: String? = null

    /**
     * Parsed from the arguments on every access, so it always matches the name that newInstance
     * stored; null when the argument is absent.
     */
    private val fetchMethod: ItemListFetchMethod?
        get() {
            val str = arguments?.getString("fetchMethod") ?: return null

            return TMUtils.safeEnumValueOf<ItemListFetchMethod>(str)
        }

    private val fetchValue: String?
        get() = arguments?.getString("fetchValue")

    private val filterColor: String?
        get() = arguments?.getString("filterColor")

    /**
     * Set only for subclass fetches: fetchMethod subclass with fetchValue "x" gives "x", and any
     * other fetch method gives null.
     */
    private val signId: String?
        get() {
            return if (this.fetchMethod == ItemListFetchMethod.subclass) {
                this.fetchValue
            } else {
                null
            }
        }

    /**
     * With no colour filter and null or blank keywords, the list redraws at once from
     * originDataArray. Otherwise a filtered copy is built in a coroutine and the list redraws
     * afterwards.
     */
    override fun reloadData() {
        val filterColor = this.filterColor
        val keywords = this.keywords
        if (filterColor == null && (keywords == null || keywords.isBlank())) {
            this.displayDataArray = this.originDataArray
            super.reloadData()
        } else {
            GlobalScope.launch {
                val fullDisplayDataArray = arrayListOf<ColorSet>()
                this@D2ItemListFragment.originDataArray.forEach { colorSet ->
                    var curItems: ArrayList<ItemEntity> = if (keywords != null && keywords.isNotBlank()) {
                        val filtetedItems = arrayListOf<ItemEntity>()
                        colorSet.items.forEach { itemEntity ->
                            for (language in TMLanguage.values()) {
                                if (itemEntity.name?.value(language)?.contains(keywords) == true) {
                                    filtetedItems.add(itemEntity)
                                    break
                                }
                            }
                        }
                        filtetedItems
                    } else {
                        colorSet.items
                    }

                    if (filterColor != null && colorSet.color != filterColor) {
                        curItems.clear()
                    }

                    // Sections left with no items are dropped, so the header count matches the
                    // non-empty sections. For example, keyword matches of 3, 0 and 2 items give
                    // two sections.
                    if (curItems.isNotEmpty()) {
                        fullDisplayDataArray.add(ColorSet(colorSet.color, curItems))
                    }
                }

                // The result is swapped in on the main thread, where the list reads
                // displayDataArray, before the base class redraws.
                TMUtils.runBlockInMainThread {
                    this@D2ItemListFragment.displayDataArray = fullDisplayDataArray
                    super.reloadData()
                }
            }
        }
    }

    /**
     * Returns without fetching when either fetch argument is missing. The loading view is shown
     * only when no data is held yet, so a retry with data still present does not cover the list.
     */
    fun loadData() {
        val fetchMethod = this.fetchMethod
        val fetchValue = this.fetchValue
        if (fetchMethod == null || fetchValue == null) {
            return
        }

        if (this.originDataArray.isEmpty()) {
            showLoadingView(true, resources.getDrawable(R.drawable.loading_background))
        }

        // The first callback receives fresh data; the second receives a local fallback array and
        // an exception.
        D2ItemUtils.getNewestItemsList(
            fetchMethod,
            fetchValue,
            this.signId,
            this.needItemInfo,
            null,
            fun(data: ArrayList<ColorSet>) {
                this.originDataArray = data
                this.reloadData()
                // An empty result leaves the loading view up; it is hidden when the second
                // callback fires.
                if (this.originDataArray.isNotEmpty()) {
                    this.showLoadingView(false, null)
                }
            },
            block@{ localArr, exception ->
                if (localArr != null) {
                    this.originDataArray = localArr
                }
                this.reloadData()

                this.showLoadingView(false, null)

                if (this.originDataArray.isEmpty() && this.isAdded) {
                    val errorStr = TMLocalizedStringManager.shared().localizedString("networkError")
                    this.showErrorView(
                        true,
                        resources.getDrawable(R.drawable.error),
                        errorStr,
                        fun() {
                            // Retrying calls loadData again; because originDataArray is still
                            // empty, the loading view comes back.
                            this.loadData()
                        }
                    )
                }
            }
        )
    }

    /**
     * The loading view shown in onViewCreated is hidden on every resume. On the first resume
     * loadData shows it again while there is no data.
     */
    override fun onResume() {
        super.onResume()

        this.showLoadingView(false, null)

        if (!this.firstStart) {
            this.firstStart = true
            this.loadData()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        this.showLoadingView(true, resources.getDrawable(R.drawable.loading_background))
    }

    override fun numberOfSection(): Int {
        return this.displayDataArray.size
    }

    /**
     * Section indexes out of range give 0 rows, so the list cannot read past displayDataArray.
     */
    override fun itemCount(section: Int): Int {
        return if (section >= 0 && section < this.displayDataArray.size) {
            this.displayDataArray[section].items.size
        } else {
            0
        }
    }

    /**
     * An item index of -1 marks a section header. Type 0 (header) and type 1 (item row) match the
     * two branches of onCreatingViewHolder.
     */
    override fun getItemViewType(indexPath: TMIndexPath): Int {
        return if (indexPath.item == -1) {
            0
        } else {
            1
        }
    }

    override val searchBackgroundColor: String get() {
        return DXUIParameterHelper.shared.backgroundColorCard
    }

    /**
     * The detail text colour is set once, when the holder is created, rather than on every bind.
     */
    override fun onCreatingViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == 0) {
            val itemView = LayoutInflater.from(context).inflate(
                R.layout.collection_header_tm_title,
                parent,
                false
            )
            return TMSectionHeaderTitleViewHolder(itemView)
        }
        else {
            val itemView = LayoutInflater.from(context).inflate(
                R.layout.table_item_pic_twoline,
                parent,
                false
            )
            val itemViewHolder = TMHorizentalPicAndTwoLineViewHolder(itemView)
            itemViewHolder.detailLabel.setTextColor(Color.GRAY)
            return itemViewHolder
        }
    }

    /**
     * Header titles use the localized key colour + "Type"; for example, colour "unique" looks up
     * "uniqueType". The title is tinted with that colour.
     */
    override fun onBindingViewHolder(holder: RecyclerView.ViewHolder, indexPath: TMIndexPath, realPosition: Int) {
        if (indexPath.item == -1) {
            val headerViewHolder = holder as? TMSectionHeaderTitleViewHolder ?: return

            if (indexPath.section < this.displayDataArray.size) {
                val colorSet = this.displayDataArray[indexPath.section]
                headerViewHolder.titleView.text = TMLocalizedStringManager.shared().localizedString(colorSet.color + "Type")
                headerViewHolder.titleView.setTextColor(D2Color.itemColor(colorSet.color))
            }
        }
        else {
            // A holder of the wrong type or an out-of-range index leaves the row unbound instead
            // of failing.
            val tableViewHolder = holder as? TMHorizentalPicAndTwoLineViewHolder ?: return

            if (indexPath.section < 0 || indexPath.section >= this.displayDataArray.size) {
                return
            }

            val items = this.displayDataArray[indexPath.section].items
            if (indexPath.item < 0 || indexPath.item >= items.size) {
                return
            }

            val item = items[indexPath.item]
            tableViewHolder.nameLabel.text = item.name?.value()
            if (indexPath.section < this.displayDataArray.size) {
                val colorSet = this.displayDataArray[indexPath.section]
                tableViewHolder.nameLabel.setTextColor(D2Color.itemColor(colorSet.color))
            }

            tableViewHolder.detailLabel.text = item.subclass?.name?.value()

            // A missing level counts as 1. Level 12 with base name "X" reads "Level · 12 · X", and
            // with no base name "Level · 12".
            val level: Int = item.level ?: 1
            val baseDescription: String = item.baseName?.value() ?: ""
            var twoLineText: String
            if (baseDescription.isEmpty()) {
                twoLineText = "Level · ${level}";
            }
            else {
                twoLineText = "Level · ${level} · ${baseDescription}";
            }
            tableViewHolder.subTitleLabel.text = twoLineText
            tableViewHolder.subTitleLabel.setTextColor(Color.GRAY)

            // Items with no colour use "general" for both the border colour and the fill colours.
            val type: String = item.color ?: "general"
            tableViewHolder.setDecorationColors(D2Color.itemBorderColor(type), D2Color.itemColors(type))

            // getLocalBitmap returns a bitmap now, which is set at once. The completion may later
            // deliver one that replaces it, unless the holder has since been bound to another icon.
            tableViewHolder.imageView.tag = item.icon
            item.icon?.let { icon ->
                val itemIcon = D2FileUtils.getLocalBitmap(
                    "items",
                    icon,
                    downloadHandler = { bitmap ->
                        if (tableViewHolder.imageView.tag == icon) {
                            tableViewHolder.imageView.setImageBitmap(bitmap)
                        }
                    }
                )
                tableViewHolder.imageView.setImageBitmap(itemIcon)
            }

            if (item.subclass?.isUISpecial() == true) {
                tableViewHolder.imageView.setPadding(
                    TMUIUtils.DPToPX(6.0f),
                    tableViewHolder.imageView.paddingTop,
                    TMUIUtils.DPToPX(6.0f),
                    tableViewHolder.imageView.paddingBottom
                )
            }

            // Item info is added first. Only then does the tap go to customSelectedBlk or open the
            // detail screen.
            tableViewHolder.clickBlock = {
                D2ItemUtils.addItemInfo(item) {
                    customSelectedBlk?.let {
                        it(item)
                    } ?: run {
                        val intent = Intent(this.context, D2ItemDetailActivity::class.java)
                        // For runes, the item's info text is parsed as JSON, and its w, id and a
                        // fields are placed into an HTML snippet. A missing w or a shows as empty
                        // text; a JSON parse that yields null adds no html extra.
                        if (item.subclass?.id == "runes" || item.subclassId == "runes") {
                            val dic = TMJsonUtils.safeBuildJsonObject(item.info?.value() ?: "")
                            dic?.let { safeDic ->
                                val w = safeDic.tm_safeGet("w") as? String ?: ""
                                val id = safeDic.tm_safeGet("id") as? String
                                val a = safeDic.tm_safeGet("a") as? String
                                intent.putExtra("html", "编号："+id+" <br><br>武器<br><font color=\"#4850b8\">"+w+"</font><br><br>盔甲/头盔/盾牌<br><font color=\"#4850b8\">"+(a ?: "")+"</font>")
                            }
                        }
                        else {
                            // For other items, the item's own info HTML comes first, followed by
                            // its set's info.
                            val infoOfSet: String = item.set?.info?.value() ?: ""
                            val infoOfItem: String = item.info?.value() ?: ""
                            intent.putExtra("html", infoOfItem + infoOfSet)
                        }

                        // Missing values are sent as empty strings, or 0 for itemId, so the detail
                        // screen always receives every extra.
                        intent.putExtra("name", item.name?.value() ?: "")
                        intent.putExtra("color", item.color ?: "")
                        intent.putExtra("icon", item.icon ?: "")
                        intent.putExtra("subclass", item.subclass?.name?.value() ?: "")
                        intent.putExtra("subclassId", item.subclass?.id ?: "")
                        intent.putExtra("itemId", item.id ?: 0)

                        startActivity(intent)
                    }
                }
            }
        }
    }

    /**
     * With no fetch arguments, the refresh spinner stops at once. Otherwise a null or empty sync
     * result keeps the current data, and the list still redraws and the spinner stops.
     */
    override fun onRefreshing() {
        val fetchMethod = this.fetchMethod
        val fetchValue = this.fetchValue
        if (fetchMethod == null || fetchValue == null) {
            this.setRefreshing(false)
            return
        }

        D2ItemUtils.syncRemoteItemsToLocal(
            fetchMethod,
            fetchValue,
            null,
            null,
            null,
            this.needItemInfo
        ) block@{ newArr, exception ->
            if (newArr != null && newArr.isNotEmpty()) {
                this.originDataArray = newArr
            }
            this.reloadData()
            this.setRefreshing(false)
        }
    }

    /**
     * Every text change filters again from originDataArray; clearing the text returns to the
     * unfiltered list unless a colour filter is set.
     */
    override fun onSearchTextChanged(text: String) {
        this.keywords = text
        this.reloadData()
    }

    override val backgroundColor: Int get() {
        return DXUIParameterHelper.shared.backgroundColorNormal.tm_toColor()
    }

    override val lineSpacing: Int get() {
        return TMUIUtils.DPToPX(8.0f)
    }

    override val sidePadding: Int get() {
        return TMUIUtils.DPToPX(9.0f)
    }

    override val enableHeaderView: Boolean get() {
        return true
    }

    override val enableSearchBar: Boolean get() {
        return true
    }

    override val searchIconColor: String get() {
        return "#808080"
    }

    override val searchPlaceHolderText: String get() {
        return "请输入关键字..."
    }

    /**
     * One column, so each item row spans the full width.
     */
    override val spanCount: Int get() {
        return 1
    }

    companion object {
        /**
         * The enum's name is stored and parsed back by fetchMethod. A null filterColor is stored
         * as null, so reloadData applies no colour filter.
         */
        fun newInstance(
            fetchMethod: ItemListFetchMethod,
            fetchValue: String,
            filterColor: String? = null
        ): D2ItemListFragment {
            val fragment = D2ItemListFragment()
            val args = Bundle()
            args.putString("fetchMethod", fetchMethod.name)
            args.putString("fetchValue", fetchValue)
            args.putString("filterColor", filterColor)
            fragment.arguments = args
            return fragment
        }
    }
    /**
     * Passed to both getNewestItemsList and syncRemoteItemsToLocal; subclasses can override it to
     * request item info.
     */
    open var needItemInfo = false
}
