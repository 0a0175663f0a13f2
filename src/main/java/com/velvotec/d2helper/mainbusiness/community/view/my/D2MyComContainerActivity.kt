/*
 * Hosts a single D2MyComContainerFragment in frameLayout. The navigation bar takes its colors from
 * DXUIParameterHelper, the title is the localized "myCom", and a back item finishes the activity.
 * The "index" intent extra picks which tab the fragment opens on.
 */
package com.velvotec.d2helper.mainbusiness.community.view.my

import android.graphics.Color
import android.os.Bundle

import com.velvotec.d2helper.DXUIParameterHelper
import com.velvotec.d2helper.R
import com.velvotec.tmuikit.activity.TMBaseActivity
import com.velvotec.tmutils.TMLocalizedStringManager
import com.velvotec.tmutils.TMUtils

class D2MyComContainerActivity : TMBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_with_single_fragment)

        this.setNavigationBarBackGroundColor(Color.parseColor(DXUIParameterHelper.shared.homePageBarColor))
        this.setNavigationBarTextColor(Color.parseColor(DXUIParameterHelper.shared.navigationTextColor))

        this.title = TMLocalizedStringManager.shared().localizedString("myCom")
        
        leftNavigationItems = arrayOf(
            TMNavigationItem(
                TMUtils.getDrawableInAPP(R.drawable.back),
                Color.parseColor(DXUIParameterHelper.shared.navigationItemColor),
                clickBlock = {
                    finish()
                }
            )
        )

        // A missing extra gives 0, which the fragment treats as the first tab and leaves
        // unswitched.
        val index = intent.getIntExtra("index", 0)

        val fragment = D2MyComContainerFragment(index)
        // replace swaps out whatever already sits in frameLayout for the new fragment.
        supportFragmentManager.beginTransaction().apply {
            replace(R.id.frameLayout, fragment)
        }.commit()
    }
}
