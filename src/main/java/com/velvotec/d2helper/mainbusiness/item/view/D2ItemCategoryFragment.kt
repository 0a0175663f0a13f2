/*
 * Shows the subclasses of one item class as a single-section grid of picture-and-text cells, and
 * tapping a cell opens D2ItemListActivity for that subclass. The class id comes from the arguments
 * that newInstance sets. The first onResume calls loadData, which fetches through
 * D2ItemUtils.getNewestItemSubclasses. Pull-to-refresh calls onRefreshing, which syncs the remote
 * list to local storage. Both write dataArray, which the count and binding methods read, so each
 * write is followed by reloadData.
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
import com.velvotec.d2helper.mainbusiness.model.ItemSubclassEntity
import com.velvotec.d2helper.utils.D2Color
import com.velvotec.d2helper.utils.D2FileUtils
import com.velvotec.tmuikit.fragment.TMECollectionDelegate
import com.velvotec.tmuikit.fragment.TMECollectionFragment
import com.velvotec.tmuikit.fragment.TMIndexPath
import com.velvotec.tmuikit.fragment.TMVerticalPicAndTextViewHolder
import com.velvotec.tmuikit.util.TMUIUtils
import com.velvotec.tmutils.TMLocalizedStringManager

class D2ItemCategoryFragment: TMECollectionFragment(), TMECollectionDelegate {

    companion object {
        fun newInstance(classId: String): D2ItemCategoryFragment {
            val fragment = D2ItemCategoryFragment()
            val bundle = Bundle()
            bundle.putString("classId", classId)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * This is read from the arguments on every access. It is null unless the fragment was built by
     * newInstance, and then loadData and onRefreshing return without doing anything.
     */
    private val classId: String?
        get() = arguments?.getString("classId")

    /**
     * This flag makes onResume load only the first time. Later resumes keep the current dataArray
     * without fetching again.
     */
    private var hasStarted = false
    private var dataArray: List<ItemSubclassEntity> = ArrayList()
    fun loadData() {
        val classId = classId
        classId ?: return
        // The loading view is shown only when no cells exist yet, so a retry or reload does not
        // cover a list already on screen.
        if (dataArray.isEmpty()) {
            showLoadingView(true, resources.getDrawable(R.drawable.loading_background))
        }
        D2ItemUtils.getNewestItemSubclasses(classId, classId, null,
            {
                dataArray = it
                reloadData()
                // An empty first result leaves the loading view up, and the second callback then
                // decides whether to show the error view.
                if (dataArray.isNotEmpty()) {
                    showLoadingView(false, null)
                }
            },
        { it, _ ->
            if (it != null) {
                dataArray = it
            }
            reloadData()
            showLoadingView(false, null)
            // The error view appears only when there is still nothing to show. The isAdded check
            // keeps resources from being read while the fragment is detached. Its action retries
            // by calling loadData again.
            if (dataArray.isEmpty() && isAdded) {
                val msg = TMLocalizedStringManager.shared().localizedString("networkError")
                showErrorView(true, resources.getDrawable(R.drawable.error), msg) {
                    loadData()
                }
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // This hides the loading view shown in onViewCreated. On the first resume with an empty
        // list, loadData shows it again at once.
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


    override val backgroundColor: Int get() {
        return DXUIParameterHelper.shared.backgroundColorNormal.tm_toColor()
    }

    override val enableHeaderView: Boolean get() {
        return false
    }

    override fun numberOfSection(): Int {
        return 1
    }

    override fun itemCount(section: Int): Int {
        // 给定section，返回有多少个item
        return dataArray.size
    }

    /**
     * There is a single view type, so onCreatingViewHolder inflates the same layout for every
     * cell.
     */
    override fun getItemViewType(indexPath: TMIndexPath): Int {
        return 1
    }

    override fun onCreatingViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // 创建对应的ViewHolder
        val view = LayoutInflater.from(context).inflate(R.layout.collection_item_tm_vertical_pic_text, parent, false)
        return TMVerticalPicAndTextViewHolder(view)
    }

    override fun onBindingViewHolder(holder: RecyclerView.ViewHolder, indexPath: TMIndexPath, realPosition: Int) {
        // 对viewHolder进行数据更新
        // 下标安全性自行保护
        if (holder !is TMVerticalPicAndTextViewHolder) {
            return
        }
        val index = indexPath.item
        // indexPath.item can fall outside dataArray if the list was replaced after layout, so such
        // cells are left unbound.
        if (index < 0 || index >= dataArray.size) {
            return
        }
        val entity = dataArray[index]
        holder.textView.text = entity.name?.value()
        holder.textView.setTextColor(Color.parseColor(DXUIParameterHelper.shared.textColorNormal))
        // The tag records which icon this holder should show. The load callback checks it so that
        // a recycled holder is not given an older image.
        holder.imageView.tag = entity.icon
        entity.icon?.let { icon ->
            // The call returns whatever bitmap is available now, which may be null, and the
            // callback sets the image again once it is loaded, unless the holder has since been
            // bound to another icon.
            val bitmap = D2FileUtils.getLocalBitmap(entity.id ?: "items", icon) {
                if (holder.imageView.tag == icon) {
                    holder.imageView.setImageBitmap(it)
                }
            }
            holder.imageView.setImageBitmap(bitmap)
        }
        if (entity.isUISpecial()) {
            holder.imageView.setPadding(TMUIUtils.DPToPX(8f), holder.imageView.paddingTop,
                TMUIUtils.DPToPX(8f), holder.imageView.paddingBottom)
        }
        holder.setDecorationColors(D2Color.itemBorderColor("general"), D2Color.itemColors("general"))
        // The click block captures this entity. It opens the list with fetchMethod "subclass", the
        // subclass id as fetchValue (empty string when null), and the name as title.
        holder.clickBlock = {
            val intent = Intent(context, D2ItemListActivity::class.java)
            intent.putExtra("fetchMethod", "subclass")
            intent.putExtra("fetchValue", entity.id ?: "")
            intent.putExtra("title", entity.name?.value() ?: "")
            startActivity(intent)
        }
    }

    override fun onRefreshing() {
        val classId = classId
        classId ?: return
        // A null list keeps the current cells. Either way the grid is reloaded and the refresh
        // indicator is stopped.
        D2ItemUtils.syncRemoteItemSubclassesToLocal(classId) { list, _ ->
            if (list != null) {
                dataArray = list
            }
            reloadData()
            setRefreshing(false)
        }
    }


    override val sidePadding: Int get() {
        // 设置边缘间隔
        return TMUIUtils.DPToPX(2f)
    }

    override val verticalPadding: Int get() {
        return TMUIUtils.DPToPX(18f)
    }

}
