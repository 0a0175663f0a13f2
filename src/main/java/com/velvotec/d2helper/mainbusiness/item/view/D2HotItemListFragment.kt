/*
 * Shows the hot-item list from D2ItemUtils.requestHotItemList as one section in a single column,
 * and opens D2ItemDetailActivity with the tapped item's details. The fragment acts as its own
 * collection delegate: loadData stores the fetched list in displayDataArray and calls reloadData,
 * after which itemCount and onBindingViewHolder read that same array. A loading view covers the
 * list while it is empty and a fetch is running. An error view with a retry action replaces it
 * when the result is empty. Pull-to-refresh reuses loadData and stops the refresh indicator from
 * its completion callback.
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
import com.velvotec.d2helper.tm_toColor
import com.velvotec.d2helper.mainbusiness.item.model.D2ItemUtils
import com.velvotec.d2helper.mainbusiness.model.ItemEntity
import com.velvotec.d2helper.utils.D2Color
import com.velvotec.d2helper.utils.D2FileUtils
import com.velvotec.tmuikit.fragment.TMECollectionDelegate
import com.velvotec.tmuikit.fragment.TMECollectionFragment
import com.velvotec.tmuikit.fragment.TMHorizentalPicAndTwoLineViewHolder
import com.velvotec.tmuikit.fragment.TMIndexPath
import com.velvotec.tmuikit.fragment.TMSectionHeaderTitleViewHolder
import com.velvotec.tmuikit.util.TMUIUtils
import com.velvotec.tmutils.TMLocalizedStringManager
import com.velvotec.tmutils.extension.tm_safeGet
import com.velvotec.tmutils.utils.TMJsonUtils

class D2HotItemListFragment : TMECollectionFragment(), TMECollectionDelegate {

    override val backgroundColor: Int
        get() = DXUIParameterHelper.shared.backgroundColorNormal.tm_toColor()

    /**
     * Every resume hides the loading view, but only the first resume starts a fetch, because
     * firstStart is set to true before loadData runs.
     */
    override fun onResume() {
        super.onResume()

        showLoadingView(false, null)

        if (!firstStart) {
            firstStart = true
            loadData()
        }

    }

    /**
     * One span gives one row per item; the 8 dp spacing and 9 dp side padding below are converted
     * to pixels each time they are read.
     */
    override val spanCount: Int
        get() = 1

    override val lineSpacing: Int
        get() = TMUIUtils.DPToPX(8f)

    override val sidePadding: Int
        get() = TMUIUtils.DPToPX(9f)

    /**
     * The loading view is shown only when no rows are displayed, so a pull-to-refresh leaves the
     * current rows visible while the request runs.
     */
    fun loadData(complete: (() -> Unit)? = null) {
        if (displayDataArray.isEmpty()) {
            showLoadingView(
                true,
                TMUIUtils.getDrawable(resources, R.drawable.loading_background)
            )
        }

        // The callback always replaces the array. A null list becomes empty, so a failed refresh
        // clears the rows. The complete callback runs after any error view is set up, whether the
        // fetch succeeded or not.
        D2ItemUtils.requestHotItemList { list, e ->
            displayDataArray = list ?: emptyList()
            reloadData()

            showLoadingView(false, null)

            // isAdded is checked because resources needs an attached fragment, and the callback
            // can arrive after the fragment has been detached.
            if (displayDataArray.isEmpty() && isAdded) {
                val errorTitle = TMLocalizedStringManager.shared().localizedString("networkError")
                showErrorView(
                    true,
                    TMUIUtils.getDrawable(resources, R.drawable.error),
                    errorTitle
                ) {
                    // Retry passes the same complete, so a retry that follows a refresh still
                    // stops the refresh indicator.
                    loadData(complete)
                }
            }

            complete?.invoke()
        }
    }

    override val searchBackgroundColor: String
        get() = DXUIParameterHelper.shared.backgroundColorCard

    override val searchIconColor: String
        get() = "#808080"

    override fun numberOfSection(): Int {
        return 1
    }

    override fun itemCount(section: Int): Int {
        return displayDataArray.size
    }

    /**
     * An item index of -1 marks a section header and selects view type 0, which
     * onCreatingViewHolder inflates as a title header. All other indices use the picture row, type
     * 1.
     */
    override fun getItemViewType(indexPath: TMIndexPath): Int {
        if (indexPath.item == -1) {
            return 0
        }
        return 1
    }

    override fun onCreatingViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        if (viewType == 0) {
            val view = LayoutInflater.from(context).inflate(
                R.layout.collection_header_tm_title,
                parent,
                false
            )
            return TMSectionHeaderTitleViewHolder(view)
        }

        val view = LayoutInflater.from(context).inflate(
            R.layout.table_item_pic_twoline,
            parent,
            false
        )

        val item = TMHorizentalPicAndTwoLineViewHolder(view)
        return item.apply {

            // The detail label is gray for every item, so it is styled once when the holder is
            // created rather than on each bind.
            this.detailLabel.setTextColor(Color.GRAY)
        }
    }

    override fun onBindingViewHolder(
        holder: RecyclerView.ViewHolder,
        indexPath: TMIndexPath,
        realPosition: Int
    ) {
        // Header holders get no binding here, since only picture rows carry item data.
        if (holder !is TMHorizentalPicAndTwoLineViewHolder) {
            return
        }

        if (indexPath.section < 0 || indexPath.section >= displayDataArray.size) {
            return
        }

        // An index outside displayDataArray binds nothing, so a position left over from a longer
        // list cannot index past the end.
        if (indexPath.item < 0 || indexPath.item >= displayDataArray.size) {
            return
        }

        val item = displayDataArray[indexPath.item]

        holder.apply {
            // A missing color shows the name with the "dark" palette, while the decoration colors
            // below fall back to "general".
            this.nameLabel.text = item.name?.value()
            this.nameLabel.setTextColor(
                D2Color.itemColor(
                    item.color ?: "dark"
                )
            )
            this.detailLabel.text = item.subclass?.name?.value()

            // 等级 · 白点 · 黑耀石
            val level = item.level ?: 1
            val baseName = item.baseName?.value() ?: ""

            // For example, a null level with no base name gives "Level · 1", and level 30 with a
            // base name gives "Level · 30 · " followed by that name.
            var subTitle = ""
            if (baseName.isEmpty()) {
                subTitle = "Level · ${level}"
            } else {
                subTitle = "Level · ${level} · ${baseName}"
            }
            this.subTitleLabel.text = subTitle
            this.subTitleLabel.setTextColor(Color.GRAY)

            val colorString = item.color ?: "general"
            this.setDecorationColors(
                D2Color.itemBorderColor(colorString),
                D2Color.itemColors(colorString)
            )

            // The bitmap returned now is set at once; the callback sets it again if the file
            // arrives later, unless the holder has since been bound to another icon.
            this.imageView.tag = item.icon
            item.icon?.also { icon ->
                val bitmap = D2FileUtils.getLocalBitmap(
                    "items",
                    icon,
                    downloadHandler = {
                        if (imageView.tag == icon) {
                            imageView.setImageBitmap(it)
                        }
                    }
                )
                this.imageView.setImageBitmap(bitmap)
            }

            // For subclasses where isUISpecial is true, the icon gets 6 dp of left and right
            // padding, and its top and bottom padding are kept.
            if (item.subclass?.isUISpecial() == true) {
                this.imageView.setPadding(
                    TMUIUtils.DPToPX(6f),
                    this.imageView.paddingTop,
                    TMUIUtils.DPToPX(6f),
                    this.imageView.paddingBottom
                )
            }

            // rightTitle is nullable, so the comment-count text and its color are set only when
            // the holder has one.
            this.rightTitle?.text = "${item.commentCount}个评论"
            this.rightTitle?.setTextColor(Color.GRAY)

            // The click handler captures the item bound here and sends the detail screen its name,
            // color, icon, subclass name and id, and itemId, which falls back to 0 when id is
            // null.
            this.clickBlock = {
                val intent = Intent(context, D2ItemDetailActivity::class.java)

                if ((item.subclass?.id == "runes") || (item.subclassId == "runes")) {
                    val jsonString = item.info?.value() ?: ""
                    // The rune's info is parsed as JSON. Its "id", "w" and "a" values are laid out
                    // in HTML with the weapon and armor values in colored font. If the info does
                    // not parse, no "html" extra is added at all.
                    TMJsonUtils.safeBuildJsonObject(
                        jsonString
                    )?.also {
                        val weapon = it.tm_safeGet("w") as? String
                        val weaponResult = weapon ?: ""

                        val num = it.tm_safeGet("id") as? String

                        val armor = it.tm_safeGet("a") as? String
                        val amorResult = armor ?: ""

                        var content = "编号：${num} <br><br>武器<br>" +
                                "<font color=\"#4850b8\">" +
                                "$weaponResult</font><br><br>" +
                                "盔甲/头盔/盾牌<br>" +
                                "<font color=\"#4850b8\">" +
                                "$amorResult</font>"

                        intent.putExtra(
                            "html",
                            content
                        )
                    }
                } else {
                    // For other items, the HTML is the item's info followed by its set's info, and
                    // either part is treated as empty when missing.
                    intent.putExtra(
                        "html",
                        (item.info?.value() ?: "") + (item.set?.info?.value() ?: "")
                    )
                }

                intent.putExtra("name", item.name?.value() ?: "")
                intent.putExtra("color", item.color ?: "")
                intent.putExtra("icon", item.icon ?: "")

                intent.putExtra(
                    "subclass",
                    item.subclass?.name?.value() ?: ""
                )
                intent.putExtra(
                    "subclassId",
                    item.subclass?.id ?: ""
                )

                intent.putExtra(
                    "itemId",
                    item.id ?: 0
                )

                startActivity(intent)
            }
        }

    }

    override fun onRefreshing() {
        // Passing setRefreshing(false) as complete ends the spinner on success, on failure, and
        // after a retry.
        loadData {
            this.setRefreshing(false)
        }
    }

    /**
     * Marks that the first fetch has been started, so onResume does not reload every time the
     * screen returns.
     */
    private var firstStart = false

    override val enableHeaderView: Boolean
        get() = false

    override val enableSearchBar: Boolean
        get() = false

    /**
     * The only data source for itemCount and binding, replaced as a whole by each loadData
     * callback.
     */
    private var displayDataArray = emptyList<ItemEntity>()

    //<editor-fold desc="Lifecycle">

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Shows the loading background as soon as the view exists, before onResume runs the first
        // fetch.
        showLoadingView(
            true,
            TMUIUtils.getDrawable(resources, R.drawable.loading_background)
        )
    }

    //</editor-fold>

}
