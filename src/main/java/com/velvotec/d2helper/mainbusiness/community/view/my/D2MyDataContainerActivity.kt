/*
 * Hosts a single D2MyDataContainerFragment in frameLayout. It uses theme navigation-bar colors
 * from DXUIParameterHelper, the localized "myData" title and a back item that finishes the
 * activity. The back drawable is loaded through resources.getDrawable.
 */
package com.velvotec.d2helper.mainbusiness.community.view.my

import android.graphics.Color
import android.os.Bundle

import com.velvotec.d2helper.DXUIParameterHelper
import com.velvotec.d2helper.R
import com.velvotec.tmuikit.activity.TMBaseActivity
import com.velvotec.tmutils.TMLocalizedStringManager

class D2MyDataContainerActivity : TMBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_with_single_fragment)

        this.setNavigationBarBackGroundColor(Color.parseColor(DXUIParameterHelper.shared.homePageBarColor))
        this.setNavigationBarTextColor(Color.parseColor(DXUIParameterHelper.shared.navigationTextColor))

        this.title = TMLocalizedStringManager.shared().localizedString("myData")
        
        leftNavigationItems = arrayOf(
            TMNavigationItem(
                resources.getDrawable(R.drawable.back),
                Color.parseColor(DXUIParameterHelper.shared.navigationItemColor),
                clickBlock = {
                    finish()
                }
            )
        )

        // A missing extra defaults to 0; the value goes straight into the fragment's constructor.
        val index = intent.getIntExtra("index", 0)

        val fragment = D2MyDataContainerFragment(index)
        // replace swaps out any fragment already in frameLayout instead of stacking a second one
        // on top.
        supportFragmentManager.beginTransaction().apply {
            replace(R.id.frameLayout, fragment)
        }.commit()
    }
}
