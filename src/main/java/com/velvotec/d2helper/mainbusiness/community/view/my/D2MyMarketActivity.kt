/*
 * Shows the user's own trade list as a single page under a themed navigation bar, with a localized
 * title and a back button that closes the activity. The page is a D2MyMarketFragment placed into
 * the layout's frameLayout container.
 */
package com.velvotec.d2helper.mainbusiness.community.view.my

import android.graphics.Color
import android.os.Bundle

import com.velvotec.d2helper.DXUIParameterHelper
import com.velvotec.d2helper.R
import com.velvotec.tmuikit.activity.TMBaseActivity
import com.velvotec.tmutils.TMLocalizedStringManager
import com.velvotec.tmutils.TMUtils

class D2MyMarketActivity: TMBaseActivity()
{
    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_with_single_fragment)
        setNavigationBarBackGroundColor(Color.parseColor(DXUIParameterHelper.shared.homePageBarColor))
        setNavigationBarTextColor(Color.parseColor(DXUIParameterHelper.shared.navigationTextColor))
        title = TMLocalizedStringManager.shared().localizedString("myTrade")
        leftNavigationItems = arrayOf(
                TMNavigationItem(TMUtils.getDrawableInAPP(R.drawable.back),
                        Color.parseColor(DXUIParameterHelper.shared.navigationItemColor), {
                    finish()
                })
        )

        // replace rather than add keeps at most one fragment in frameLayout, even if onCreate runs
        // again.
        val fragment = D2MyMarketFragment().apply { setDelegate(this) }
        val fm = supportFragmentManager.beginTransaction()
        fm.replace(R.id.frameLayout, fragment)
        fm.commit()
    }
}
