/*
 * Hosts one D2ItemListFragment and sets it up from intent extras: the title, fetchMethod,
 * fetchValue, colour, and optional keys that name selection callbacks stored in TMBaseActivity's
 * global values. It has three modes. By default the fragment handles taps itself. A single-select
 * callback receives the tapped item and the activity. In multi-select mode, taps add up to six
 * items to a panel with six slots, Confirm hands over the list and Cancel empties it. Callbacks
 * are attached again on every onCreate, whether the fragment is new or was restored.
 */
package com.velvotec.d2helper.mainbusiness.item.view

import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.velvotec.d2helper.DXUIParameterHelper
import com.velvotec.d2helper.R
import com.velvotec.d2helper.mainbusiness.item.model.D2ItemRequestManager
import com.velvotec.d2helper.mainbusiness.model.ItemEntity
import com.velvotec.d2helper.utils.D2FileUtils
import com.velvotec.tmuikit.activity.TMBaseActivity
import com.velvotec.tmutils.TMUtils

open class D2ItemListActivity : TMBaseActivity() {
    /**
     * Null until onCreate resolves it, and it stays null when the required extras are missing.
     */
    var collectionFragment : D2ItemListFragment? = null
    var customSelectedBlk : (((item: ItemEntity, activity: Activity) -> Unit)?) = null
    var multipleSelectBlk : (((items: ArrayList<ItemEntity>, activity: Activity) -> Unit)?) = null

    /**
     * Holds the picked items in the order they were tapped. The limit of six is enforced by the
     * tap handler set in onCreate, not here.
     */
    var multipleSelectedItems : ArrayList<ItemEntity> = ArrayList()

    /**
     * Slot i shows the icon of item i and any slot past the end of the list is cleared. For
     * example, with two items slots 1 and 2 show icons and slots 3 to 6 are blank. The method
     * returns silently if the layout has no multi-select panel.
     */
    fun reloadMultipleSelectItemsUI() {
        val view = this.findViewById<ConstraintLayout?>(R.id.item_list_multiple_panel) ?: return
        val items = arrayOf(
            view.findViewById<ImageView>(R.id.item_list_multiple_item1),
            view.findViewById<ImageView>(R.id.item_list_multiple_item2),
            view.findViewById<ImageView>(R.id.item_list_multiple_item3),
            view.findViewById<ImageView>(R.id.item_list_multiple_item4),
            view.findViewById<ImageView>(R.id.item_list_multiple_item5),
            view.findViewById<ImageView>(R.id.item_list_multiple_item6),
        )

        for ((index, imageView) in items.withIndex()) {
            if (imageView == null) {
                continue
            }

            val item = multipleSelectedItems.getOrNull(index)
            val icon = item?.icon
            if (icon != null) {
                // The bitmap is set from the return value and again inside the callback, so an
                // image delivered later still lands in the same view.
                imageView.setImageBitmap(
                    D2FileUtils.getLocalBitmap("items", icon) {
                        imageView.setImageBitmap(it)
                    }
                )
            } else {
                imageView.setImageDrawable(null)
            }
        }
    }

    open fun initialCollectionFragment() {
        val fetchMethodStr = intent.getStringExtra("fetchMethod")
        // A missing extra is passed as an empty string instead of null, and a null result is
        // handled by the check below.
        val fetchMethod = TMUtils.safeEnumValueOf<D2ItemRequestManager.ItemListFetchMethod>(fetchMethodStr ?: "")
        val fetchValue = intent.getStringExtra("fetchValue")
        val color = intent.getStringExtra("color")
        // fetchMethod and fetchValue are required and colour may be null; without both, no
        // fragment is created and onCreate stops early.
        if (fetchMethod == null || fetchValue == null) {
            return
        }

        collectionFragment = D2ItemListFragment.newInstance(fetchMethod, fetchValue, color)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_item_list)

        setNavigationBarBackGroundColor(Color.parseColor(DXUIParameterHelper.shared.homePageBarColor))
        setNavigationBarTextColor(Color.parseColor(DXUIParameterHelper.shared.navigationTextColor))

        setTitle(intent.getStringExtra("title") ?: "")
        leftNavigationItems = arrayOf(
            TMBaseActivity.TMNavigationItem(
                resources.getDrawable(R.drawable.back),
                Color.parseColor(DXUIParameterHelper.shared.navigationItemColor),
                {
                    finish()
                }
            )
        )

        val customSelectedBlkKey = intent.getStringExtra("customSelectedBlk")
        if (customSelectedBlkKey != null) {
            // The intent carries only a key, and the function itself is looked up in the shared
            // global values. The as? cast leaves the field null if the value is not a two-argument
            // function, and parameter types are not checked at run time.
            val blk = TMBaseActivity.getGlobalValue(customSelectedBlkKey)
            customSelectedBlk = blk as? ((item: ItemEntity, activity: Activity) -> Unit)
        }
        val multipleSelectBlkKey = intent.getStringExtra("multipleSelectBlk")
        if (multipleSelectBlkKey != null) {
            val blk = TMBaseActivity.getGlobalValue(multipleSelectBlkKey)
            multipleSelectBlk = blk as? ((items: ArrayList<ItemEntity>, activity: Activity) -> Unit)
        }

        // After recreation the fragment manager has already put the old fragment back in the
        // container. Reusing it avoids adding a second copy, and the add transaction below runs
        // only when nothing was restored.
        val restoredFragment = supportFragmentManager.findFragmentById(R.id.fragmentContainer) as? D2ItemListFragment
        if (restoredFragment != null) {
            collectionFragment = restoredFragment
        } else {
            initialCollectionFragment()
        }

        // Without a fragment, all later setup is skipped, including showing the panel and wiring
        // its buttons.
        val fragment = collectionFragment ?: return
        fragment.setDelegate(fragment)
        if (customSelectedBlk != null) {
            fragment.customSelectedBlk = {
                customSelectedBlk?.invoke(it, this)
            }
        }

        if (multipleSelectBlk != null) {
            // This replaces the single-select handler assigned above, so when both keys are given,
            // taps only collect items. A seventh tap is ignored, and tapping the same item twice
            // adds it twice.
            fragment.customSelectedBlk = { item ->
                if (multipleSelectedItems.count() < 6) {
                    multipleSelectedItems.add(item)
                    reloadMultipleSelectItemsUI()
                }
            }
            val confirm = findViewById<Button>(R.id.item_list_multiple_confirm)
            confirm?.setOnClickListener {
                // The callback receives the activity's own list, the same one Cancel later
                // empties.
                multipleSelectBlk?.invoke(multipleSelectedItems, this)
            }
            val cancel = findViewById<Button>(R.id.item_list_multiple_cancel)
            cancel?.setOnClickListener {
                multipleSelectedItems.clear()
                reloadMultipleSelectItemsUI()
            }
        }

        if (restoredFragment == null) {
            supportFragmentManager.beginTransaction()
                .add(R.id.fragmentContainer, fragment)
                .commit()
        }
        // The panel is shown only in multi-select mode.
        if (multipleSelectBlk != null) {
            val panel = findViewById<ConstraintLayout>(R.id.item_list_multiple_panel)
            panel?.visibility = View.VISIBLE
        }
    }
}
