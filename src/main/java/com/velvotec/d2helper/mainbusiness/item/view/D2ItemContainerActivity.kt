/*
 * Hosts the item section screen. It colors the navigation bar, sets the localized "items" title,
 * adds a search button that opens D2SearchActivity and a back button that finishes the activity,
 * and then places a D2ItemContainerFragment into the frame layout.
 */
package com.velvotec.d2helper.mainbusiness.item.view

import android.content.Intent
import android.graphics.Color
import android.os.Bundle

import androidx.core.content.res.ResourcesCompat

import com.velvotec.d2helper.DXUIParameterHelper
import com.velvotec.d2helper.R
import com.velvotec.tmuikit.activity.TMBaseActivity
import com.velvotec.tmutils.TMLocalizedStringManager

class D2ItemContainerActivity: TMBaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_with_single_fragment)
        setNavigationBarBackGroundColor(Color.parseColor(DXUIParameterHelper.shared.homePageBarColor))
        setNavigationBarTextColor(Color.parseColor(DXUIParameterHelper.shared.navigationTextColor))
        setTitle(TMLocalizedStringManager.shared().localizedString("items"))
        // The navigation buttons are set up only when resources is non-null, and both use the same
        // navigationItemColor.
        resources?.let {
            val item1 = TMNavigationItem(ResourcesCompat.getDrawable(it, R.drawable.search, null), Color.parseColor(DXUIParameterHelper.shared.navigationItemColor)) {
                val intent = Intent(this, D2SearchActivity::class.java)
                startActivity(intent)
            }
            rightNavigationItems = arrayOf(item1)

            val item2 = TMNavigationItem(ResourcesCompat.getDrawable(it, R.drawable.back, null), Color.parseColor(DXUIParameterHelper.shared.navigationItemColor)) {
                finish()
            }
            leftNavigationItems = arrayOf(item2)
        }
        // create fragment and push into container
        val fragment = D2ItemContainerFragment()
        // replace removes any fragment already in R.id.frameLayout, so each onCreate leaves
        // exactly one new D2ItemContainerFragment there.
        supportFragmentManager.beginTransaction().replace(R.id.frameLayout, fragment).commit()
    }

}
