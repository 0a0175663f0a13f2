/*
 * Covers the my-data screens for builds. The first test seeds one device build and one cloud
 * build. It then drives upload, which is first blocked for a non-member and then succeeds, opens a
 * cloud row, deletes that row through a long press and its sheet, and logs out. The second test
 * seeds three published builds in different review states, checks their labels, opens one and
 * deletes another. holder waits until the RecyclerView has bound a position, because rows appear
 * after asynchronous loads.
 */
package com.velvotec.d2helper.mainbusiness.community

import com.velvotec.d2helper.mainbusiness.community.model.D2BuildsDao
import com.velvotec.d2helper.mainbusiness.community.view.build.D2BuildActivity
import com.velvotec.d2helper.mainbusiness.community.view.my.D2MyBuildListFragment
import com.velvotec.d2helper.mainbusiness.community.view.my.D2MyDataCellViewHolder
import com.velvotec.d2helper.mainbusiness.community.view.my.D2MyDataContainerActivity
import com.velvotec.d2helper.mainbusiness.community.view.my.D2MyReleaseCellViewHolder
import com.velvotec.d2helper.mainbusiness.community.view.my.D2MyReleaseFragment
import com.velvotec.d2helper.utils.DXUserUtils
import com.velvotec.stubserver.BUILD_REJECTED
import com.velvotec.stubserver.BUILD_RELEASED
import com.velvotec.stubserver.BUILD_REVIEWING
import com.velvotec.stubserver.RecBuild
import com.velvotec.stubserver.UserSave
import com.velvotec.stubserver.recBuilds
import com.velvotec.stubserver.reviewBuild
import com.velvotec.stubserver.userSaves
import com.velvotec.tmuikit.fragment.TMECollectionFragment
import com.velvotec.tmutils.account.TMAccountDataUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** My builds (the bridge's `myData` / `mybd`) and my published builds (`my-published`, tab 0). */
class MyDataTest : CommunityTestBase() {

    /**
     * Waits until a view holder exists at the adapter position, so rows that load later can still
     * be read.
     */
    private fun holder(f: TMECollectionFragment, position: Int): androidx.recyclerview.widget.RecyclerView.ViewHolder {
        waitFor { f.collectionView?.findViewHolderForAdapterPosition(position) != null }
        return f.collectionView!!.findViewHolderForAdapterPosition(position)!!
    }

    @Test
    fun myBuildsListLocalAndCloudRowsOpenUploadWithMembershipAndDelete() {
        val user = logIn()
        var saved = false
        // A device build with id 1700000001, hero 3 and name Local Trap.
        D2BuildsDao.saveBuild("1700000001", 3, "Local Trap", "", "%7B%7D", "%7B%7D") { saved = true }
        waitFor { saved }
        // The cloud save is keyed user id, then bd, then c1. Its JSON repeats the id, hero index 4
        // and the name.
        server.store.userSaves["${user.tmId}/bd/c1"] = UserSave("c1", "bd", "Cloud Ama", 4,
            "{\"id\":\"c1\",\"hi\":4,\"tl\":\"Cloud Ama\",\"skill\":\"\",\"player\":\"%7B%7D\",\"pet\":\"%7B%7D\"}", 1)
        val controller = Robolectric.buildActivity(D2MyDataContainerActivity::class.java).setup()
        val activity = controller.get()
        // The list fragment sits in a child fragment manager of the container's fragments, so the
        // search goes one level down.
        waitFor { activity.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }.any { it is D2MyBuildListFragment } }
        val list = activity.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }.filterIsInstance<D2MyBuildListFragment>().single()
        // Section 0 holds the device rows and section 1 the cloud rows.
        waitFor { list.itemCount(0) == 1 && list.itemCount(1) == 1 }
        // local rows first, then the cloud rows (no section headers)
        val local = holder(list, 0) as D2MyDataCellViewHolder
        assertEquals("Local Trap", local.nameLabel.text.toString())
        // Without membership, upload starts the membership product screen instead of uploading.
        local.uploadLabel.performClick()
        waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals(DXUserUtils.memberProductActivityClass(activity).name, shadowOf(activity).nextStartedActivity.component!!.className)

        becomeMember(user)
        local.uploadLabel.performClick()
        // With membership, the build is stored in the cloud under its own id and leaves the device
        // section.
        waitFor { server.store.userSaves.containsKey("${user.tmId}/bd/1700000001") && list.itemCount(0) == 0 }

        waitFor { list.itemCount(1) == 2 }
        // The order of the two cloud rows is not asserted, so both are read and the seeded one is
        // picked by name.
        val cloud = (0..1).map { holder(list, it) as D2MyDataCellViewHolder }.first { it.nameLabel.text.toString() == "Cloud Ama" }
        cloud.itemView.performClick()
        waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        val open = shadowOf(activity).nextStartedActivity
        assertEquals(D2BuildActivity::class.java.name, open.component!!.className)
        // A cloud row opens the build editor in RemoteSaveRead.
        assertEquals("RemoteSaveRead", open.getStringExtra("actionType"))

        cloud.itemView.performLongClick()
        tapSheet(activity, "删除")
        // The delete must both remove the save from the store and drop the row from the cloud
        // section.
        waitFor { !server.store.userSaves.containsKey("${user.tmId}/bd/c1") && list.itemCount(1) == 1 }
        TMAccountDataUtils.deleteUserInfoLocal()   // logging out drops the cloud rows
        waitFor { list.itemCount(1) == 0 }
        controller.pause().stop().destroy()   // the lists stop observing the app-wide login and data changes
    }

    @Test
    fun myReleasesShowReviewStatesOpenAndDelete() {
        val user = logIn()
        val now = System.currentTimeMillis() / 1000
        listOf("Reviewing" to BUILD_REVIEWING, "Released" to BUILD_RELEASED, "Rejected" to BUILD_REJECTED).forEachIndexed { i, (name, valid) ->
            val b = RecBuild(9000 + i, i, name, "me", user.tmId, now - i)
            server.store.recBuilds[b.id] = b
            server.store.reviewBuild(b.id, valid)
        }
        // The fragment is set as its own delegate before it is hosted.
        val (activity, f) = host(D2MyReleaseFragment().apply { setDelegate(this) })
        waitFor { f.itemCount(0) == 3 }
        // Each row's state label shows the localized text for its review state, in the seeded
        // order.
        val states = (0..2).map { (holder(f, it) as D2MyReleaseCellViewHolder).stateLabel!!.text.toString() }
        assertEquals(listOf("reviewing", "alreadyReleased", "rejected").map {
            com.velvotec.tmutils.TMLocalizedStringManager.shared().localizedString(it) }, states)

        holder(f, 0).itemView.performClick()
        waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        val open = shadowOf(activity).nextStartedActivity
        assertEquals("MyReleaseRead", open.getStringExtra("actionType"))
        // A published row opens the editor in MyReleaseRead, with its server id as a string extra.
        assertEquals("9000", open.getStringExtra("id"))

        (holder(f, 2) as D2MyReleaseCellViewHolder).deleteIcon!!.performClick()
        // Deleting from the row's icon asks through the same action sheet. Afterwards the list
        // shows two rows and the store no longer holds 9002.
        tapSheet(activity, "删除")
        waitFor { f.itemCount(0) == 2 }
        assertTrue(server.store.recBuilds[9002] == null)
    }
}
