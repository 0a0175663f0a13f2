/*
 * Repeats the my-data flow for skill plans on the second tab of the same container. A device plan
 * and a cloud plan are seeded. Upload is first refused to a non-member, who is sent to the
 * membership screen, and succeeds once membership is granted. A cloud row then opens the skill
 * plan screen, and a long press deletes that plan from the server. Cloud plans are keyed in the
 * stub store as user id, then skill, then plan id.
 */
package com.velvotec.d2helper.mainbusiness.community

import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.velvotec.d2helper.R
import com.velvotec.d2helper.mainbusiness.community.view.my.D2MyDataCellViewHolder
import com.velvotec.d2helper.mainbusiness.community.view.my.D2MyDataContainerActivity
import com.velvotec.d2helper.mainbusiness.community.view.my.D2MySkillListFragment
import com.velvotec.d2helper.mainbusiness.tools.skill.D2SkillPlanActivity
import com.velvotec.d2helper.mainbusiness.tools.skill.D2SkillPlanDao
import com.velvotec.d2helper.utils.DXUserUtils
import com.velvotec.stubserver.UserSave
import com.velvotec.stubserver.userSaves
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** My skill plans (the bridge's `myData`, tab 1). */
class MySkillsTest : CommunityTestBase() {
    @Test
    fun mySkillPlansLocalAndCloudRowsUploadWithMembershipOpenAndDelete() {
        val user = logIn()
        // The device plan is saved directly as JSON under the id s100.
        D2SkillPlanDao.saveSkillPlan("s100", """{"id":"s100","heroIndex":2,"name":"Local Nova","updateTime":1700000000}""")
        // The cloud plan c9 for hero 1 is placed straight into the stub store.
        server.store.userSaves["${user.tmId}/skill/c9"] = UserSave("c9", "skill", "Cloud Zeal", 1, """{"id":"c9","heroIndex":1,"name":"Cloud Zeal"}""", 1)
        val controller = Robolectric.buildActivity(D2MyDataContainerActivity::class.java).setup()
        val activity = controller.get()
        // Moves the pager to the skill tab, then waits for its list fragment to show up among the
        // child fragments.
        activity.findViewById<ViewPager>(R.id.viewPager).currentItem = 1
        waitFor { activity.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }.any { it is D2MySkillListFragment } }
        val list = activity.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }.filterIsInstance<D2MySkillListFragment>().single()
        waitFor { list.itemCount(0) == 1 && list.itemCount(1) == 1 }
        // Waits until the position is bound before casting its holder.
        fun holder(position: Int): D2MyDataCellViewHolder {
            waitFor { list.collectionView?.findViewHolderForAdapterPosition(position) != null }
            return list.collectionView!!.findViewHolderForAdapterPosition(position) as D2MyDataCellViewHolder
        }
        val local = holder(0)
        assertEquals("Local Nova", local.nameLabel.text.toString())
        local.uploadLabel.performClick()
        waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals(DXUserUtils.memberProductActivityClass(activity).name, shadowOf(activity).nextStartedActivity.component!!.className)

        becomeMember(user)
        local.uploadLabel.performClick()
        // Upload puts the plan in the cloud under its own id, s100, and leaves the device section
        // empty.
        waitFor { server.store.userSaves.containsKey("${user.tmId}/skill/s100") && list.itemCount(0) == 0 }

        waitFor { list.itemCount(1) == 2 }
        val cloud = (0..1).map { holder(it) }.first { it.nameLabel.text.toString() == "Cloud Zeal" }
        cloud.itemView.performClick()
        waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        // A cloud plan opens the skill plan screen, not the build editor.
        assertEquals(D2SkillPlanActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        cloud.itemView.performLongClick()
        tapSheet(activity, "删除")
        waitFor { !server.store.userSaves.containsKey("${user.tmId}/skill/c9") }
        // Runs the rest of the lifecycle so the container is destroyed before the next test.
        controller.pause().stop().destroy()
    }
}
