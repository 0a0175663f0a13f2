/*
 * Hosts the comment list for one commented item, which is identified by the "type" and "belongId"
 * intent extras. The type string is parsed into D2UGCRequestMgr.CommentType. The activity reuses a
 * fragment the system restored, or else adds a new one. It then wires the bottom fake bar, which
 * shows the comment count and opens comment entry in the fragment.
 */
package com.velvotec.d2helper.mainbusiness.ugc

import android.graphics.Color
import android.os.Bundle

import com.velvotec.d2helper.DXUIParameterHelper
import com.velvotec.d2helper.R
import com.velvotec.tmuikit.activity.TMBaseActivity

class D2CommentListActivity : TMBaseActivity() {
    private var collectionFragment: D2CommentListFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.d2_comment_page)
        // A missing type, or a name that matches no enum constant, returns before any fragment or
        // navigation setup happens.
        val typeName = intent.getStringExtra("type") ?: return
        val shared = try {
            D2UGCRequestMgr.CommentType.valueOf(typeName)
        } catch (e: Exception) {
            null
        } ?: return
        // If either extra is absent it defaults to 0.
        val belongId = intent.getIntExtra("belongId", 0)
        val commentCount = intent.getIntExtra("commentCount", 0)
        setNavigationBarBackGroundColor(Color.parseColor(DXUIParameterHelper.shared.homePageBarColor))
        setNavigationBarTextColor(Color.parseColor(DXUIParameterHelper.shared.navigationTextColor))
        setTitle("评论详情")
        // After recreation the fragment manager already holds the fragment, and adding another
        // would stack two lists in the container.
        val restored = supportFragmentManager.findFragmentById(R.id.fragmentContainer) as? D2CommentListFragment
        val fragment = restored ?: D2CommentListFragment.newInstance(shared, belongId)
        // The fragment is its own delegate. This runs for both restored and new instances.
        fragment.setDelegate(fragment)
        if (restored == null) {
            supportFragmentManager
                .beginTransaction()
                .add(R.id.fragmentContainer, fragment)
                .commit()
        }
        this.collectionFragment = fragment
        this.leftNavigationItems = arrayOf(TMNavigationItem(resources.getDrawable(R.drawable.back), Color.parseColor(DXUIParameterHelper.shared.navigationItemColor), {
            finish()
        }))

        // If the layout has no fake bar, the method returns early and the window navigation bar
        // color is left unchanged.
        val fakeBar = findViewById<D2CommentFakeBar>(R.id.comment_page_fake_bar) ?: return
        fakeBar.setCommentCount(commentCount)
        fakeBar.clickBlock = { fragment.startToComment() }
        window.navigationBarColor = Color.parseColor("#131313")
    }
}
