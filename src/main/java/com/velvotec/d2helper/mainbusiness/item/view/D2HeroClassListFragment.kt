/*
 * Shows the locally stored hero classes as a single-column list drawn as one rounded card, and
 * opens D2ItemListActivity for the tapped class. The first onStart runs loadData, which fills
 * dataArray through the D2ItemUtils callback and then calls reloadData. The collection callbacks
 * itemCount, getItemViewType, onCreatingViewHolder and onBindingViewHolder all read dataArray. The
 * view type marks a row as the top, middle or bottom of the card, so a row's shape is fixed when
 * its holder is created, while its text and click action are set at bind time.
 */
package com.velvotec.d2helper.mainbusiness.item.view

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
import com.velvotec.d2helper.mainbusiness.model.HeroClassEntity
import com.velvotec.d2helper.tm_toColor
import com.velvotec.tmuikit.fragment.TMECollectionDelegate
import com.velvotec.tmuikit.fragment.TMECollectionFragment
import com.velvotec.tmuikit.fragment.TMHorizentalTextOneLineViewHolder
import com.velvotec.tmuikit.fragment.TMIndexPath
import com.velvotec.tmuikit.util.TMUIUtils
import com.velvotec.tmuikit.util.tm_renderColor

class D2HeroClassListFragment : TMECollectionFragment(), TMECollectionDelegate {
    /**
     * Guards onStart so data loads once per fragment instance; a newly created instance starts
     * false and loads again.
     */
    private var hasStarted = false
    /**
     * Starts empty, so itemCount is 0 until the callback delivers; it is replaced as a whole,
     * never changed in place.
     */
    private var dataArray: List<HeroClassEntity> = listOf()

    private fun loadData() {
        // The loading view is shown only while nothing has been loaded, and it is hidden only when
        // the callback delivers a non-empty list, so an empty result leaves it visible.
        if (dataArray.isEmpty()) {
            showLoadingView(true, resources.getDrawable(R.drawable.loading_background))
        }
        D2ItemUtils.getLocalHeroClasses {
            dataArray = it
            // Must follow the assignment so the collection asks itemCount again and rebinds rows
            // from the new list.
            reloadData()
            if (dataArray.isNotEmpty()) {
                showLoadingView(false, null)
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

    override val backgroundColor: Int get() {
        return DXUIParameterHelper.shared.backgroundColorNormal.tm_toColor()
    }

    override val verticalPadding: Int get() {
        return TMUIUtils.DPToPX(17f)
    }

    override fun onRefreshing() {

    }

    override val enableRefresh: Boolean get() {
        return false
    }

    override val enableHeaderView: Boolean get() {
        return false
    }

    override val spanCount: Int get() {
        return 1
    }

    override fun numberOfSection(): Int {
        return 1
    }

    override fun itemCount(section: Int): Int {
        return dataArray.size
    }

    override fun getItemViewType(indexPath: TMIndexPath): Int {

        // Index 0 is type 0, the last index is type 2, and every other row is type 1; with 4 items
        // the types are 0, 1, 1, 2. With a single item, index 0 is checked first, so that row gets
        // type 0 and only its top corners are rounded.
        if (indexPath.item==0) {
            return 0
        }
        if (indexPath.item==dataArray.size-1) {
            return 2
        }
        return 1
    }

    override fun onCreatingViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Styling is applied by viewType only here; recycled holders keep the card-position
        // styling of their type.
        val itemView = LayoutInflater.from(context).inflate(R.layout.table_item_text_oneline, parent, false)
        val viewHolder = TMHorizentalTextOneLineViewHolder(itemView)
        val mainColor = Color.parseColor(DXUIParameterHelper.shared.textColorDark)
        viewHolder.mainLabel.setTextColor(mainColor)
        viewHolder.trailImageView.setImageDrawable(resources.getDrawable(R.drawable.next).tm_renderColor(mainColor))


        when (viewType) {
            0 -> {
                // The top row's split line is made transparent, while middle and bottom rows use a
                // fixed hex color.
                viewHolder!!.splitLineView.setBackgroundColor(Color.TRANSPARENT)

                val drawable = GradientDrawable()
                drawable.setColor(Color.parseColor(DXUIParameterHelper.shared.backgroundColorCard))
                // The eight radii are x/y pairs for top-left, top-right, bottom-right and
                // bottom-left, so only the two top corners are rounded by 20 px.
                drawable.cornerRadii = floatArrayOf(
                    20F,
                    20F,
                    20F,
                    20F,
                    0F,
                    0F,
                    0F,
                    0F
                )
                itemView.background = drawable
            }

            1 -> {
                viewHolder!!.splitLineView.setBackgroundColor(Color.parseColor("#2E2E2E"))
                // Middle rows get a square background in the card color, joining the rounded ends
                // into one card.
                itemView.background = ColorDrawable(Color.parseColor(DXUIParameterHelper.shared.backgroundColorCard))
            }

            2 -> {

                viewHolder!!.splitLineView.setBackgroundColor(Color.parseColor("#2E2E2E"))

                val drawable = GradientDrawable()
                drawable.setColor(Color.parseColor(DXUIParameterHelper.shared.backgroundColorCard))
                // This mirrors the top row, so only the bottom-right and bottom-left corners get
                // 20 px radii.
                drawable.cornerRadii = floatArrayOf(
                    0F,
                    0F,
                    0F,
                    0F,
                    20F,
                    20F,
                    20F,
                    20F
                )
                itemView.background = drawable
            }
        }


        return viewHolder
    }

    override fun onBindingViewHolder(
        holder: RecyclerView.ViewHolder,
        indexPath: TMIndexPath,
        realPosition: Int
    ) {

        val realHolder = holder as? TMHorizentalTextOneLineViewHolder ?: return

        // Skips binding when the index falls outside the current list, such as after dataArray is
        // replaced by a shorter list.
        if (indexPath.item < 0 || indexPath.item >= dataArray.size) {
            return
        }

        val entity = dataArray[indexPath.item]
        realHolder.mainLabel.text = entity?.name?.value()
            // The extras tell D2ItemListActivity to fetch by hero class; a missing id falls back
            // to "0" and a missing name to an empty title.
            realHolder.clickBlock = {
            val intent = Intent(this@D2HeroClassListFragment.context, D2ItemListActivity::class.java)
            intent.putExtra("fetchMethod", "heroClass")
            intent.putExtra("fetchValue", (entity?.id ?: 0).toString())
            intent.putExtra("title", (entity?.name?.value() ?: ""))
            startActivity(intent)
        }

    }


}
