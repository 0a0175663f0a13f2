/*
 * Item search screen: text from the search bar is matched in a background coroutine against a
 * lazily loaded item index, and the matches are shown as a single-column list. Each row shows the
 * item's names and an icon that may arrive later. Tapping a row opens the detail activity right
 * away from the locally stored item, then syncs the item and opens the screen from the synced copy
 * only when no local copy existed. The shared state is keywords and displayDataArray, and a search
 * result is dropped if keywords changed while that search ran.
 */
package com.velvotec.d2helper.mainbusiness.item.view

import android.content.Intent
import android.graphics.Color
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import com.velvotec.d2helper.DXUIParameterHelper
import com.velvotec.d2helper.R
import com.velvotec.d2helper.tm_toColor
import com.velvotec.d2helper.mainbusiness.item.model.D2ItemSearchDao
import com.velvotec.d2helper.mainbusiness.item.model.D2ItemSearchDao.ItemIndex
import com.velvotec.d2helper.mainbusiness.item.model.D2ItemUtils
import com.velvotec.d2helper.mainbusiness.model.ItemEntity
import com.velvotec.d2helper.utils.D2Color
import com.velvotec.d2helper.utils.D2FileUtils
import com.velvotec.tmuikit.fragment.TMECollectionDelegate
import com.velvotec.tmuikit.fragment.TMECollectionFragment
import com.velvotec.tmuikit.fragment.TMHorizentalPicAndTwoLineViewHolder
import com.velvotec.tmuikit.fragment.TMIndexPath
import com.velvotec.tmuikit.util.TMUIUtils
import com.velvotec.tmutils.TMLocalizedStringManager
import com.velvotec.tmutils.TMUtils
import com.velvotec.tmutils.extension.tm_safeGet
import com.velvotec.tmutils.utils.TMJsonUtils

import java.util.Locale

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class D2SearchFragment: TMECollectionFragment(), TMECollectionDelegate {

    /**
     * Its only access is inside loadData's coroutine, so the index is loaded once, on the first
     * non-blank search, off the main thread.
     */
    private val allDataArray: List<ItemIndex> by lazy { D2ItemSearchDao.getIndexData() }
    /**
     * The list is always replaced as a whole, on the main thread, and is never mutated; itemCount,
     * getItemViewType and the binder all read it.
     */
    private var displayDataArray: List<ItemIndex> = mutableListOf()

    private var keywords: String? = null

    // Matches the keywords against the Simplified, Traditional and English names
    private fun loadData() {
        GlobalScope.launch {
            // The filter works on this copy, so it uses one consistent value even if
            // onSearchTextChanged changes keywords while it runs.
            val searchText = keywords
            // Null or blank text gives an empty list rather than every item.
            val newData: List<ItemIndex> = if (searchText.isNullOrBlank()) {
                mutableListOf()
            }else {
                allDataArray.mapNotNull {
                    // The Chinese names match by plain contains, while the English name ignores
                    // case on both sides, so "amu" matches "Amulet".
                    itemIndex -> if (
                        (itemIndex.name.zh_CN?.contains(searchText) ?: false) ||
                        (itemIndex.name.zh_TW?.contains(searchText) ?: false) ||
                        (itemIndex.name.en_US?.lowercase(Locale.getDefault())?.contains(searchText.lowercase(Locale.getDefault())) ?: false)
                    ) {
                        itemIndex
                    } else {
                        null
                    }
                }
            }
            TMUtils.runBlockInMainThread {
                // A result is applied only if the keywords still equal the text it was computed
                // for. If "ab" then "abc" are typed and the "ab" job finishes last, it sees "abc"
                // and discards its result.
                if (searchText == keywords) {
                    displayDataArray = newData
                    reloadData()
                }
            }
        }
    }

    override val backgroundColor: Int get() {
        return DXUIParameterHelper.shared.backgroundColorNormal.tm_toColor()
    }

    override val searchBackgroundColor: String get() {
        return DXUIParameterHelper.shared.backgroundColorCard
    }

    override val enableHeaderView: Boolean get() {
        return false
    }

    override val enableRefresh: Boolean get() {
        return false
    }

    override val enableSearchBar: Boolean get() {
        return true
    }

    /**
     * Every change launches a new coroutine, and earlier ones are not cancelled; the check in
     * loadData is what keeps stale results off the screen.
     */
    override fun onSearchTextChanged(text: String) {
        keywords = text
        loadData()
    }

    override val verticalPadding: Int get() {
        return TMUIUtils.DPToPX(17f)
    }

    override val lineSpacing: Int get() {
        return TMUIUtils.DPToPX(8f)
    }

    /**
     * Refresh is disabled, so this only clears any refreshing state.
     */
    override fun onRefreshing() {
        setRefreshing(false)
    }

    override val searchIconColor: String get() {
        return "#808080"
    }

    override val searchPlaceHolderText: String get() {
        return "请输入关键字，支持简、繁、英"
    }

    override fun numberOfSection(): Int {
        return 1
    }

    override val spanCount: Int get() {
        return 1
    }

    override fun itemCount(section: Int): Int {
        return displayDataArray.size
    }

    /**
     * The first row is type 0, the last is type 2 and the rest are type 1. A single result is type
     * 0 even though it is also last, and two results give types 0 and 2.
     */
    override fun getItemViewType(indexPath: TMIndexPath): Int {
        if (indexPath.item == 0) {
            return 0
        } else if (indexPath.item == displayDataArray.size
            .minus(1)) {
            return 2
        } else {
            return 1
        }
    }

    /**
     * The label colors are set once here because they are the same for every row.
     */
    override fun onCreatingViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val leaderboardInternalView =
            LayoutInflater.from(context).inflate(R.layout.table_item_pic_twoline, parent, false)
        val leaderboardInternalViewHolder =
            TMHorizentalPicAndTwoLineViewHolder(leaderboardInternalView)
        leaderboardInternalViewHolder.nameLabel?.setTextColor(
            Color.parseColor(
                DXUIParameterHelper.shared.textColorNormal
            )
        )
        leaderboardInternalViewHolder.subTitleLabel?.setTextColor(Color.GRAY)
        return leaderboardInternalViewHolder
    }

    override fun onBindingViewHolder(
        holder: RecyclerView.ViewHolder,
        indexPath: TMIndexPath,
        realPosition: Int
    ) {
        if (holder !is TMHorizentalPicAndTwoLineViewHolder) return
        // Rows outside the current list are left unbound, which guards against a position that is
        // out of range after the list has been replaced.
        if (indexPath.item in 0 until displayDataArray.size) {
            val curItem = displayDataArray[indexPath.item]
            holder.nameLabel?.text = curItem.name.value()
            holder.subTitleLabel?.text = curItem.name.en_US

            holder.setDecorationColors(
                D2Color.itemBorderColor("general"),
                D2Color.itemColors("general")
            )

            // The returned bitmap is shown at once, and the callback sets the image again when a
            // bitmap is delivered later, if the row still shows the same item.
            holder.imageView?.tag = curItem.icon
            val icon = D2FileUtils.getLocalBitmap("items", curItem.icon) {
                holder.imageView?.run {
                    if (tag == curItem.icon) {
                        setImageBitmap(it)
                    }
                }
            }
            holder.imageView?.setImageBitmap(icon)
            holder.clickBlock = {
                val id = curItem.id
                D2ItemUtils.getLocalItems(arrayOf(id)) {
                    val localItem = it.firstOrNull()
                    if (localItem != null) {
                        openItemDetailActivity(localItem)
                    }
                    // The sync runs even when a local item was already opened. Its success
                    // callback opens the screen only when there was no local copy, and shows the
                    // network error toast when neither copy exists. The error callback always
                    // shows the toast.
                    D2ItemUtils.syncItem(
                        id,
                        localItem?.sign,
                        null,
                        { item ->
                            if (localItem == null && item != null) {
                                openItemDetailActivity(item)
                            } else if (localItem == null && item == null) {
                                Toast.makeText(
                                    context,
                                    TMLocalizedStringManager.shared().localizedString("networkError2"),
                                    Toast.LENGTH_SHORT).show()
                            }
                        },
                        { error ->
                            Toast.makeText(
                                context,
                                TMLocalizedStringManager.shared().localizedString("networkError2"),
                                Toast.LENGTH_SHORT).show()
                        })
                }
            }
        }
    }

    /**
     * Every displayed field is sent as an extra, with "" or 0 when it is missing, so the detail
     * screen never gets a null.
     */
    fun openItemDetailActivity(item: ItemEntity) {
        val intent = Intent(context, D2ItemDetailActivity::class.java)
        intent.putExtra("name", item.name?.value() ?: "")
        intent.putExtra("color", item.color ?: "")
        intent.putExtra("icon", item.icon ?: "")
        intent.putExtra("subclass", item.subclass?.name?.value() ?: "")
        intent.putExtra("subclassId", item.subclass?.id ?: "")
        intent.putExtra("itemId", item.id ?: 0)

        // For runes, the html comes from the JSON in info. If that text does not parse, no html
        // extra is added at all.
        if (item.subclassId == "runes") {
            // Rune info is JSON holding the weapon ("w") and armor ("a") effects
            val info = item.info?.value() ?: ""
            val jsonObj = TMJsonUtils.safeBuildJsonObject(info)
            if (jsonObj != null) {
                // A missing "w" or "a" value becomes an empty string in the html.
                val w = jsonObj.tm_safeGet("w") as? String ?: ""
                val id = jsonObj.tm_safeGet("id") as? String
                val a = jsonObj.tm_safeGet("a") as? String
                val html = "编号：$id <br><br>武器<br><font color=\"#4850b8\">$w</font><br><br>盔甲/头盔/盾牌<br><font color=\"#4850b8\">${a ?: ""}</font>"
                intent.putExtra("html", html)
            }
        }else {
            // For other items, the item's own info is followed directly by its set's info, with
            // either part empty when it is absent.
            val html = (item.info?.value() ?: "") + (item.set?.info?.value() ?: "")
            intent.putExtra("html", html)
        }
        startActivity(intent)
    }

}
