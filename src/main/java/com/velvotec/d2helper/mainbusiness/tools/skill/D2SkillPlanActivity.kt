/*
 * Hosts one D2SkillPlanFragment under a themed navigation bar whose back item finishes the
 * activity. onCreate reads an optional encoded string and a remote flag from the launching intent
 * and passes them unchanged to the fragment's factory. It then puts the fragment in the frame
 * layout through one replace transaction.
 */
package com.velvotec.d2helper.mainbusiness.tools.skill

import android.graphics.Color
import android.os.Bundle
import com.velvotec.d2helper.DXUIParameterHelper
import com.velvotec.d2helper.R
import com.velvotec.tmuikit.activity.TMBaseActivity
import com.velvotec.tmutils.TMLocalizedStringManager

class D2SkillPlanActivity : TMBaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_with_single_fragment)
        setNavigationBarBackGroundColor(Color.parseColor(DXUIParameterHelper.shared.homePageBarColor))
        setNavigationBarTextColor(Color.parseColor(DXUIParameterHelper.shared.navigationTextColor))
        title = TMLocalizedStringManager.shared().localizedString("skill")
        leftNavigationItems = (
            arrayOf<TMNavigationItem>(
                TMNavigationItem(
                    this.resources.getDrawable(R.drawable.back),
                    Color.parseColor(DXUIParameterHelper.shared.navigationItemColor),
                    {
                        finish()
                    }))
        )

        // getStringExtra gives null when the extra is absent, and the flag defaults to false, so a
        // plain launch passes null and false to the fragment.
        val defaultStr = this.intent.getStringExtra("initialEncodedStr")
        val isRemote = this.intent.getBooleanExtra("isRemote", false)
        val skillPlanFragment: D2SkillPlanFragment =
            D2SkillPlanFragment.newInstance(
                skillInitialEncodeStr = defaultStr,
                initialIsRemote = isRemote
            )
        val transaction = this.supportFragmentManager.beginTransaction()
        // replace drops any fragment the container already holds, such as one restored after
        // recreation, before adding the new one.
        transaction.replace(R.id.frameLayout, skillPlanFragment)
        transaction.commit()
    }
}
