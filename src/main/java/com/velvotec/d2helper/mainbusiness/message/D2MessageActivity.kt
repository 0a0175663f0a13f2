/*
 * Sets up a single-fragment screen. It takes its bar colors from the shared UI parameters and adds
 * a back item that finishes the activity. It then picks the list by the "type" extra: any value
 * other than "thumb", including a missing extra, shows the comment messages. The chosen fragment
 * gets this activity as its delegate.
 */
package com.velvotec.d2helper.mainbusiness.message

import android.graphics.Color
import android.os.Bundle
import com.velvotec.d2helper.DXUIParameterHelper
import com.velvotec.d2helper.R
import com.velvotec.tmuikit.activity.TMBaseActivity
import com.velvotec.tmutils.TMLocalizedStringManager
import com.velvotec.tmutils.TMUtils

/** Hosts the comment messages or, with the extra type "thumb", the like messages. */
class D2MessageActivity : TMBaseActivity() {
    companion object {
        const val typeComment = "comment"
        const val typeThumb = "thumb"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_with_single_fragment)
        setNavigationBarBackGroundColor(Color.parseColor(DXUIParameterHelper.shared.homePageBarColor))
        setNavigationBarTextColor(Color.parseColor(DXUIParameterHelper.shared.navigationTextColor))
        leftNavigationItems = arrayOf(TMNavigationItem(TMUtils.getDrawableInAPP(R.drawable.back),
            Color.parseColor(DXUIParameterHelper.shared.navigationItemColor), { finish() }))
        val thumb = intent.getStringExtra("type") == typeThumb
        title = TMLocalizedStringManager.shared().localizedString(if (thumb) "thumbMessages" else "commentMessages")
        val fragment = if (thumb) D2ThumbMessageListFragment().apply { setDelegate(this) }
        else D2CommentMessageListFragment().apply { setDelegate(this) }
        // replace leaves only this list in the frame; after a recreation it also replaces the
        // fragment the manager restored.
        supportFragmentManager.beginTransaction().replace(R.id.frameLayout, fragment).commit()
    }
}
