/*
 * Hosts a D2HotItemListFragment in fragmentContainer below a colored navigation bar whose back
 * item finishes the activity. onCreate either reuses the fragment the fragment manager already
 * holds or builds one through the overridable initialCollectionFragment. It then makes that
 * fragment its own delegate in both cases.
 */
package com.velvotec.d2helper.mainbusiness.item.view

import android.graphics.Color
import android.os.Bundle
import com.velvotec.d2helper.DXUIParameterHelper
import com.velvotec.d2helper.R
import com.velvotec.tmuikit.activity.TMBaseActivity
import com.velvotec.tmuikit.util.TMUIUtils

open class D2HotItemListActivity: TMBaseActivity() {

    /**
     * Set either from the restored fragment or by initialCollectionFragment; if an override leaves
     * it null, no fragment is added.
     */
    private var collectionFragment: D2HotItemListFragment? = null

    open fun initialCollectionFragment() {
        collectionFragment = D2HotItemListFragment()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_item_list)
        setNavigationBarBackGroundColor(Color.parseColor(DXUIParameterHelper.shared.homePageBarColor))
        setNavigationBarTextColor(Color.parseColor(DXUIParameterHelper.shared.navigationTextColor))

        // A title extra from the caller wins; otherwise a fixed default title is shown.
        val title = intent.getStringExtra("title") ?: "热门物品"
        setTitle(title)

        val backIcon = TMUIUtils.getDrawable(resources, R.drawable.back)
        leftNavigationItems = (arrayOf(
            TMNavigationItem(backIcon, Color.parseColor(DXUIParameterHelper.shared.navigationItemColor), {
                finish()
            })
        ))

        // After recreation the fragment manager already holds the fragment, so reusing it avoids
        // adding a second copy; the add transaction runs only when nothing was restored.
        val restored = supportFragmentManager.findFragmentById(R.id.fragmentContainer) as? D2HotItemListFragment
        if (restored != null) {
            collectionFragment = restored
        } else {
            initialCollectionFragment()
        }

        collectionFragment?.let { fragment ->
            fragment.setDelegate(fragment)
            if (restored == null) {
                supportFragmentManager.beginTransaction().add(R.id.fragmentContainer, fragment).commit()
            }
        }
    }
}
