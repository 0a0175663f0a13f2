/*
 * Shows the list of item sets in a single fragment container, with a localized "sets" title and a
 * back button that finishes the activity. Every onCreate puts a new D2ItemSetsListFragment into
 * the frame with replace. On recreation this swaps out any restored fragment instead of stacking a
 * second one on top.
 */
package com.velvotec.d2helper.mainbusiness.item.view

import android.graphics.Color
import android.os.Bundle
import androidx.core.content.res.ResourcesCompat
import com.velvotec.d2helper.DXUIParameterHelper
import com.velvotec.d2helper.R
import com.velvotec.tmuikit.activity.TMBaseActivity
import com.velvotec.tmutils.TMLocalizedStringManager

class D2ItemSetsListActivity : TMBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_with_single_fragment)

        setNavigationBarBackGroundColor(Color.parseColor(DXUIParameterHelper.shared.homePageBarColor))
        setNavigationBarTextColor(Color.parseColor(DXUIParameterHelper.shared.navigationTextColor))
        setTitle(TMLocalizedStringManager.shared().localizedString("sets"))

        // Inside apply, this is the Resources object, which is why it is passed to
        // ResourcesCompat.getDrawable. The finish call in the lambda still refers to the activity.
        this.resources?.apply {
            leftNavigationItems = arrayOf(
                TMBaseActivity.TMNavigationItem(
                    ResourcesCompat.getDrawable(this, R.drawable.back, null),
                    Color.parseColor(DXUIParameterHelper.shared.navigationItemColor),
                    {
                        finish()
                    }
                )
            )

        }


        // The fragment is its own delegate, as on the sets tab of the item container.
        val fragment = D2ItemSetsListFragment().apply { setDelegate(this)  }

        supportFragmentManager.beginTransaction().apply {
            replace(R.id.frameLayout, fragment)
            commit()
        }
    }

}
