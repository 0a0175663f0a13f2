/*
 * Shows the rune list as a variant of the item list fragment, with the fetch settings fixed to the
 * runes subclass. Each row gets its name, id, level and weapon and armor texts from the item's
 * JSON info string. It also gets an icon that loads asynchronously. A tap first awaits
 * D2ItemUtils.addItemInfo. It then either passes the item to customSelectedBlk or opens
 * D2ItemDetailActivity with an HTML description built from that info.
 */
package com.velvotec.d2helper.mainbusiness.item.view

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.velvotec.d2helper.R
import com.velvotec.d2helper.mainbusiness.item.model.D2ItemDao
import com.velvotec.d2helper.mainbusiness.item.model.D2ItemRequestManager
import com.velvotec.d2helper.mainbusiness.item.model.D2ItemUtils
import com.velvotec.d2helper.utils.D2FileUtils
import com.velvotec.tmuikit.fragment.TMIndexPath
import com.velvotec.tmuikit.util.TMUIUtils
import com.velvotec.tmutils.extension.tm_safeGet
import com.velvotec.tmutils.extension.tm_safeGetString
import com.velvotec.tmutils.utils.TMJsonUtils

class D2RuneListFragment : D2ItemListFragment() {

    /**
     * The arguments are set at construction, so every instance carries the subclass fetch method
     * with the value "runes" without the caller supplying a Bundle.
     */
    init {
        run {
            val subclass = D2ItemRequestManager.ItemListFetchMethod.subclass
            val args = Bundle()
            args.putString("fetchMethod", subclass.name)
            args.putString("fetchValue", "runes")
            arguments = args
        }
    }

    override var needItemInfo: Boolean = true

    override val enableHeaderView: Boolean
        get() = false

    override val verticalPadding: Int
        get() = TMUIUtils.DPToPX(12f)

    override fun onCreatingViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        // View type 0 is built by the parent; every other type is inflated as a rune cell.
        if (viewType == 0) {
            return super.onCreatingViewHolder(parent, viewType)
        }
        val itemView =
            LayoutInflater.from(context).inflate(R.layout.rune_cell, parent, false)
        return D2RuneCellViewHolder(itemView)
    }

    override fun onBindingViewHolder(
        holder: RecyclerView.ViewHolder,
        indexPath: TMIndexPath,
        realPosition: Int
    ) {
        // Rows whose item index is -1 are bound by the parent, before the rune-cell type check.
        if (indexPath.item == -1) {
            super.onBindingViewHolder(holder, indexPath, realPosition)
            return
        }

        if (holder !is D2RuneCellViewHolder) {
            return
        }
        val section = indexPath.section
        // Out-of-range sections or items return without binding, so the holder keeps whatever it
        // showed before.
        if (section < 0 || section >= displayDataArray.size) {
            return
        }
        val colorSet = displayDataArray[section]
        val items = colorSet.items
        if (indexPath.item < 0 || indexPath.item >= items.size) {
            return
        }
        val item = items[indexPath.item]
        // A missing info string becomes "{}", so the lookups below yield null rather than failing.
        // For example, an info value of {"id":"07"} with the name "El" gives "El (07)".
        val jsonObj = TMJsonUtils.safeBuildJsonObject(
            item.info?.value() ?: "{}"
        )
        val name = "${item.name?.value() ?: ""} (${jsonObj?.tm_safeGetString("id") ?: ""})"
        holder.nameLabel.text = name
        holder.enNameLabel.text = item.name?.en_US

        // A null level is shown as 1.
        val level = "Level · ${item.level ?: 1}"
        holder.levelLabel.text = level
        holder.weapon.text = jsonObj?.tm_safeGetString("w")
        holder.armor.text = jsonObj?.tm_safeGetString("a")

        // The icon name is stored as the tag before loading, and the callback sets the bitmap only
        // while the tag still matches, so a recycled holder never shows an earlier row's icon.
        holder.imageView.tag = item.icon
        item.icon?.let { name ->
            val cacheBmp = D2FileUtils.getLocalBitmap("items", name) {
                if (holder.imageView.tag == name) {
                    holder.imageView.setImageBitmap(it)
                }
            }
            holder.imageView.setImageBitmap(cacheBmp)
        }
        item.subclass?.let {
            // Only special subclasses get 6dp of horizontal padding, and the vertical padding is
            // kept.
            if (it.isUISpecial() == true) {
                holder.imageView.setPadding(
                    TMUIUtils.DPToPX(6f),
                    holder.imageView.paddingTop,
                    TMUIUtils.DPToPX(6f),
                    holder.imageView.paddingBottom
                )
            }
        }
        holder.clickBlock = {
            D2ItemUtils.addItemInfo(item) {
                // When a custom selection block is set, it receives the item and the detail screen
                // is not opened.
                customSelectedBlk?.let {
                    it.invoke(item)
                    return@addItemInfo
                }
                val context = context
                val intent = Intent(context, D2ItemDetailActivity::class.java)
                // An item counts as a rune when either subclass field is "runes". If the info
                // string does not parse, no "html" extra is added.
                if (item.subclass?.id == "runes" || item.subclassId == "runes") {
                    val jsonObj = TMJsonUtils.safeBuildJsonObject(item.info?.value() ?: "")
                    if (jsonObj != null) {
                        val w = jsonObj.tm_safeGet("w") as? String ?: ""
                        val id = jsonObj.tm_safeGet("id") as? String
                        val a = jsonObj.tm_safeGet("a") as? String
                        val html =
                            "编号：${id} " + "<br><br>" + "武器<br><font color=\"#4850b8\">$w</font><br><br>盔甲/头盔/盾牌<br>" + "<font color=\"#4850b8\">${a ?: ""}</font>"
                        intent.putExtra("html", html)
                    }
                } else {
                    // For other items, the HTML is the item's own info followed by its set's info.
                    val html = "${item.info?.value() ?: ""}${item.set?.info?.value() ?: ""}"
                    intent.putExtra("html", html)
                }
                // These extras are always sent, with null values replaced by an empty string or 0.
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
