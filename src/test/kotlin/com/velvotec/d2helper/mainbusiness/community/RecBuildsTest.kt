/*
 * Robolectric tests that host the recommended-builds list fragment against the stub server and
 * drive it through sorting, hero filtering, paging, refreshing, searching, liking and opening a
 * build. Every test starts from list(), which waits until the first page of five records is
 * loaded; row() and text() then find views inside the hosted fragment. waitFor polls throughout
 * because server replies arrive asynchronously. Logging in and becoming a member change what the
 * list and the build screen allow, so each test sets those up before it acts.
 */
package com.velvotec.d2helper.mainbusiness.community

import android.content.Intent
import android.widget.TextView
import com.velvotec.d2helper.R
import com.velvotec.d2helper.mainbusiness.community.view.D2RecBuildCellViewHolder
import com.velvotec.d2helper.mainbusiness.community.view.D2RecBuildListFragment
import com.velvotec.d2helper.mainbusiness.community.view.build.D2BuildActivity
import com.velvotec.d2helper.utils.DXUserUtils
import com.velvotec.stubserver.addComment
import com.velvotec.stubserver.recBuilds
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

/** The recommended builds list (DXHomeActivity tab 1) and a build opened from it. */
class RecBuildsTest : CommunityTestBase() {

    /**
     * The fragment is its own delegate. The returned pair is the host activity and the fragment,
     * and it comes back only once the first page holds five records.
     */
    private fun list() = host(D2RecBuildListFragment().apply { setDelegate(this) }).also { (_, f) ->
        waitFor { f.dataArray.size == 5 }
    }

    /**
     * Data rows start at adapter position 1, so record index 0 is position 1. The wait covers a
     * RecyclerView that has not yet laid out that holder.
     */
    private fun row(f: D2RecBuildListFragment, index: Int): D2RecBuildCellViewHolder {
        waitFor { f.collectionView!!.findViewHolderForAdapterPosition(index + 1) != null }
        return f.collectionView!!.findViewHolderForAdapterPosition(index + 1) as D2RecBuildCellViewHolder
    }

    /**
     * Matches the first TextView whose whole text equals the label; if none matches, first()
     * throws NoSuchElementException.
     */
    private fun text(f: D2RecBuildListFragment, label: String) =
        views(f.view!!).first { it is TextView && it.text.toString() == label }

    @Test
    fun browseNewestHotHeroFilterAndRefresh() {
        val (_, f) = list()
        // The first load is the newest order, whose top record starts with 冰法.
        assertTrue(f.dataArray[0].name.startsWith("冰法"))
        assertEquals("冰法 Blizzard", row(f, 0).nameLabel.text.toString())
        // Tapping the 热门 label switches the sort, and the reload replaces the list with a
        // different first record.
        text(f, "热门").performClick()
        waitFor { f.dataArray[0].name.startsWith("旋风蛮") }
        // Choosing hero index 5 filters the rows shown in section 0 down to one; -1 clears the
        // filter before paging.
        f.selectedHeroIndex = 5
        assertEquals(1, f.itemCount(0))
        f.selectedHeroIndex = -1
        // The second page adds two records: 5 + 2 = 7.
        f.onScrollToBottom()
        waitFor { f.dataArray.size == 7 }
        // Refreshing goes back to page one, so the list drops to five records again.
        f.onRefreshing()
        waitFor { f.dataArray.size == 5 }
    }

    @Test
    fun pagingEndsWithATipAndKeepsThePage() {
        val (_, f) = list()
        f.onScrollToBottom()
        waitFor { f.dataArray.size == 7 }
        // Keeps the two scroll-to-bottom requests more than one second apart; the rest of the test
        // relies on the second request being made.
        Thread.sleep(1001)
        f.onScrollToBottom()
        // The empty third page only shows a tip: requestPage stays 2 and the seven rows are kept.
        waitFor { ShadowToast.getTextOfLatestToast() == "没有更多了" }
        assertEquals(2, f.requestPage)
        assertEquals(7, f.dataArray.size)
    }

    @Test
    fun searchNeedsLoginThenFindsByKeyword() {
        val (_, f) = list()
        f.getSearchBarEditTextView()!!.setText("Bone")
        // While logged out, searching only shows a login-required alert.
        f.onSearchBtnClick()
        assertEquals("需要登录", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title)
        logIn()
        // Moves to page 2 first, so the search can be seen to reset requestPage to 1.
        f.onScrollToBottom()
        waitFor { f.requestPage == 2 }
        f.onSearchBtnClick()
        waitFor { f.dataArray.size == 1 }
        assertEquals("骨矛 Bone", f.dataArray[0].name)
        assertEquals(1, f.requestPage)
        // a keyword that matches nothing empties the list
        f.getSearchBarEditTextView()!!.setText("Nothing")
        f.onSearchBtnClick()
        waitFor { f.dataArray.isEmpty() }
    }

    @Test
    fun likeAndUnlikeFromTheListAndTheBuildScreen() {
        val user = logIn()
        val (_, f) = list()
        val id = f.dataArray[0].id
        // Tapping the thumb icon likes the record. The server adds the user's tmId to its thumbs,
        // and the row count reads 10.
        row(f, 0).thumbIcon.performClick()
        waitFor { f.dataArray[0].isThumbsUp }
        assertTrue(user.tmId in server.store.recBuilds[id]!!.thumbs)
        assertEquals("10", row(f, 0).thumbLabel.text.toString())

        // Opens the build screen in read mode with the extras that match the liked row: count 10
        // and already liked.
        val intent = Intent(RuntimeEnvironment.getApplication(), D2BuildActivity::class.java)
            .putExtra("actionType", "RecRead").putExtra("id", id.toString())
            .putExtra("thumbsUp", 10).putExtra("isThumbUp", true)
        val build = Robolectric.buildActivity(D2BuildActivity::class.java, intent).setup().get()
        val favor = build.findViewById<TextView>(R.id.ugc_side_favor_label)
        assertEquals("10", favor.text.toString())
        // Because the build is already liked, the first tap unlikes it. The count goes 10 → 9 and
        // the server drops the tmId; a second tap brings it back to 10.
        build.findViewById<android.view.View>(R.id.ugc_side_favor).performClick()
        waitFor { favor.text.toString() == "9" }
        assertFalse(user.tmId in server.store.recBuilds[id]!!.thumbs)
        build.findViewById<android.view.View>(R.id.ugc_side_favor).performClick()
        waitFor { favor.text.toString() == "10" }
    }

    @Test
    fun openingABuildNeedsMembershipThenShowsGearPetSkillsAndPanel() {
        val user = logIn()
        val (activity, f) = list()
        // A logged-in non-member who taps a row is sent to the member product screen instead of
        // the build.
        row(f, 0).itemView.performClick()
        assertEquals(DXUserUtils.memberProductActivityClass(activity).name,
            shadowOf(activity).nextStartedActivity.component!!.className)

        // After the user becomes a member and one comment is seeded, the same tap opens
        // D2BuildActivity. The wait covers that activity start happening later than the tap.
        becomeMember(user)
        val id = f.dataArray[0].id
        server.store.addComment("recBD", id, "nice", server.store.users[user.tmId]!!)
        row(f, 0).itemView.performClick()
        waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(D2BuildActivity::class.java.name, intent.component!!.className)
        // Builds the build screen from the captured intent so its content can be checked.
        val build = Robolectric.buildActivity(D2BuildActivity::class.java, intent).setup().get()
        // Gear loads from the server, so the test waits for the head slot before it checks the
        // title and the comment count of 1 from the seeded comment.
        waitFor { build.findViewById<TextView>(R.id.head_textView).text.contains("Harlequin") }
        assertEquals("冰法 Blizzard", titleOf(build))
        waitFor { build.findViewById<TextView>(R.id.ugc_side_comment_label).text.toString() == "1" }
        // The pet tab shows the mercenary gear, whose torso holds Insight.
        build.findViewById<android.view.View>(R.id.pet_btn).performClick()
        waitFor { build.petView?.view?.findViewById<TextView>(R.id.torso_textView)?.text?.contains("Insight") == true }
        build.findViewById<android.view.View>(R.id.skill_btn).performClick()
        // The skill tab shows a visible skill plan fragment inside the build screen.
        waitFor { build.supportFragmentManager.fragments.any { it.isVisible && it is com.velvotec.d2helper.mainbusiness.tools.skill.D2SkillPlanFragment } }
    }
}
