/*
 * Hosts the search list screen. It adds a D2SearchFragment only when the fragment manager has not
 * already restored one, tints the navigation bar from the shared parameter helper, and gives it a
 * back item that finishes the activity.
 */
package com.velvotec.d2helper.mainbusiness.item.view

import android.graphics.Color
import android.os.Bundle
import com.velvotec.d2helper.DXUIParameterHelper
import com.velvotec.d2helper.R
import com.velvotec.tmuikit.activity.TMBaseActivity

class D2SearchActivity : TMBaseActivity() {

    private var collectionFragment: D2SearchFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_item_list)
        setNavigationBarBackGroundColor(Color.parseColor(DXUIParameterHelper.shared.homePageBarColor))
        setNavigationBarTextColor(Color.parseColor(DXUIParameterHelper.shared.navigationTextColor))
        setTitle("搜索")
        // Reusing the restored fragment keeps a second one from being added on recreation.
        val restored = supportFragmentManager.findFragmentById(R.id.fragmentContainer) as? D2SearchFragment
        val fragment = restored ?: D2SearchFragment()
        // The delegate is assigned on every onCreate, for new and restored fragments alike.
        fragment.setDelegate(fragment)

        if (restored == null) {
            supportFragmentManager
                .beginTransaction()
                .add(R.id.fragmentContainer, fragment)
                .commit()
        }
        collectionFragment = fragment
        leftNavigationItems = (arrayOf(TMBaseActivity.TMNavigationItem(
            resources.getDrawable(R.drawable.back),
            Color.parseColor(DXUIParameterHelper.shared.navigationItemColor), {
            finish()
        })))
    }

}
