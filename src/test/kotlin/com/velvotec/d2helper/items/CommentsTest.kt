/*
 * Exercises the comment list screen against comments seeded in the stub store. Signed out, it
 * covers paging and the sign-in prompt; signed in, it covers posting, liking, replying and loading
 * more replies. Each test seeds the store, opens D2CommentListActivity through open, and checks
 * both the screen's texts and the store's records, so every action is shown to reach the server.
 * The screen's type names differ from the store's keys: Item lists what was stored as item, and
 * Runewords lists what was stored as rw.
 */
package com.velvotec.d2helper.items

import android.app.AlertDialog
import android.content.Intent
import android.widget.EditText
import com.velvotec.d2helper.R
import com.velvotec.d2helper.ServerTest
import com.velvotec.d2helper.items.Screens.tap
import com.velvotec.d2helper.items.Screens.texts
import com.velvotec.d2helper.mainbusiness.ugc.D2CommentListActivity
import com.velvotec.d2helper.mainbusiness.ugc.D2CommentListFragment
import com.velvotec.d2helper.mainbusiness.ugc.DXLoginActivity
import com.velvotec.stubserver.addComment
import com.velvotec.stubserver.addReply
import com.velvotec.stubserver.comments
import com.velvotec.tmutils.account.TMAccountDataUtils
import com.velvotec.tmutils.account.UserInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class CommentsTest : ServerTest() {
    private fun open(type: String, belongId: Int) = Screens.open(D2CommentListActivity::class.java,
        Intent().putExtra("type", type).putExtra("belongId", belongId).putExtra("commentCount", 0))


    /** Types [text] into the input dialog that is open and confirms it. */
    private fun enter(text: String) {
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // Searches the dialog's view tree depth-first and returns the first EditText. The !! below
        // fails if the dialog has none.
        fun edit(v: android.view.View): EditText? = v as? EditText
            ?: (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { edit(g.getChildAt(it)) } }
        edit(dialog.window!!.decorView)!!.setText(text)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
    }

    @Test
    fun signedOutListPagesToTheEndAndAsksForLogin() {
        val author = server.store.createUser("a@example.com")
        for (i in 1..12) server.store.addComment("item", 101, "c$i", author)
        val page = open("Item", 101)
        waitFor { "c12" in texts(page) }
        // Twelve comments do not fit on the first page: the newest, c12, is shown and c2 is not,
        // so the list is newest first.
        assertFalse("c2" in texts(page))
        val fragment = page.supportFragmentManager.fragments.first { it is D2CommentListFragment } as D2CommentListFragment
        // Scrolling to the bottom loads the next page, which reaches the oldest comment, c1.
        fragment.onScrollToBottom()
        waitFor { "c1" in texts(page) }
        // The second request comes more than a second after the first. With no comments left, it
        // produces the 没有更多了 toast instead of new rows.
        Thread.sleep(1100)
        fragment.onScrollToBottom()
        waitFor { ShadowToast.getTextOfLatestToast() == "没有更多了" }

        // Signed out, the fake input bar shows a tip instead of an input dialog. The tip's
        // positive button starts the login screen.
        page.findViewById<android.view.View>(R.id.comment_page_fake_bar).performClick()
        val tip = ShadowDialog.getLatestDialog() as AlertDialog
        tip.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // peek waits for the start without taking it, and nextStartedActivity then takes it for
        // the check.
        waitFor { shadowOf(page).peekNextStartedActivity() != null }
        assertEquals(DXLoginActivity::class.java.name, shadowOf(page).nextStartedActivity.component?.className)
    }

    @Test
    fun signedInCommentLikeReplyAndMoreReplies() {
        val author = server.store.createUser("a@example.com")
        val first = server.store.addComment("rw", 2, "first", author)
        // Seven replies on one comment. At first only the newest are shown, r7 but not r2, until
        // 更多回复 is tapped.
        for (i in 1..7) server.store.addReply(first, "r$i", author, null)
        // Signed in before the page opens, so the page loads as this user.
        val me = signUp()
        val page = open("Runewords", 2)
        waitFor { "r7" in texts(page) }
        assertFalse("r2" in texts(page))

        page.findViewById<android.view.View>(R.id.comment_page_fake_bar).performClick()
        enter("great")
        waitFor { "great" in texts(page) }
        // The new comment goes to the front of the store's list, so first() is the one just
        // posted.
        val mine = server.store.comments.comments.first()
        assertEquals(listOf("great", me.tmId), listOf(mine.content, mine.authorId))

        Screens.find(page, com.velvotec.d2helper.mainbusiness.ugc.D2CommentCellView::class.java)
            .findViewById<android.view.View>(R.id.comment_cell_raise_img).performClick()
        waitFor { me.tmId in mine.thumbs && "1" in texts(page) }
        Screens.find(page, com.velvotec.d2helper.mainbusiness.ugc.D2CommentCellView::class.java)
            .findViewById<android.view.View>(R.id.comment_cell_raise_img).performClick()
        waitFor { mine.thumbs.isEmpty() }

        // Tapping a reply opens the input for answering it. The answer is stored first among the
        // parent's replies, with toUserId set to the author of the reply.
        tap(page, "r7")
        enter("thanks")
        waitFor { first.replies.first().content == "thanks" }
        assertEquals(author.tmId, first.replies.first().toUserId)

        tap(page, "更多回复")
        waitFor { "r1" in texts(page) }
    }
}
