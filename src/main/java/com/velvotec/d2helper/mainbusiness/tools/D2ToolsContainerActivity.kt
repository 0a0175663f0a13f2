/*
 * Shows the tools screen as one fragment in a single-frame layout, with a back button that
 * finishes the activity. onCreate colours the navigation bar from shared UI parameters, sets a
 * localized title and puts D2ToolsContainerFragment into the frame.
 */
package com.velvotec.d2helper.mainbusiness.tools

import android.graphics.Color
import android.os.Bundle

import com.velvotec.d2helper.DXUIParameterHelper
import com.velvotec.d2helper.R
import com.velvotec.tmuikit.activity.TMBaseActivity
import com.velvotec.tmutils.TMLocalizedStringManager

class D2ToolsContainerActivity : TMBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_with_single_fragment)
        // Color.parseColor throws IllegalArgumentException if the configured colour string is not
        // a valid colour, so bad parameters crash onCreate.
        setNavigationBarBackGroundColor(Color.parseColor(DXUIParameterHelper.shared.homePageBarColor))
        setNavigationBarTextColor(Color.parseColor(DXUIParameterHelper.shared.navigationTextColor))
        title = TMLocalizedStringManager.shared().localizedString("tools")
        val mainFragment = D2ToolsContainerFragment()
        // The fragment acts as its own collection delegate.
        mainFragment.setDelegate(mainFragment)
        val ft = supportFragmentManager.beginTransaction()
        // Using replace rather than add removes any fragment already in frameLayout first.
        ft.replace(R.id.frameLayout, mainFragment)
        ft.commit()
        val imageDrawable = resources.getDrawable(R.drawable.back)
        leftNavigationItems = arrayOf(
                TMNavigationItem(imageDrawable, Color.parseColor(DXUIParameterHelper.shared.navigationItemColor),
                {
                    finish()
                })
        )
    }
}
