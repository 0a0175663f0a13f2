/*
 * Hosts two scrollable tabs, a build list at position 0 and a skill list at position 1, and keeps
 * the host activity's right navigation bar in step with the visible tab. getFragment creates the
 * child pages and keeps references to them. The add button built by rightNavigationItems later
 * starts activities through the launchers those pages expose. onViewCreated installs the buttons
 * for tab 0 and may jump to initialIndex, and each onPageDidShow replaces them for the page now
 * shown.
 */
package com.velvotec.d2helper.mainbusiness.community.view.my

import android.app.AlertDialog
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View

import androidx.fragment.app.Fragment

import com.velvotec.d2helper.D2Application
import com.velvotec.d2helper.DXUIParameterHelper
import com.velvotec.d2helper.R
import com.velvotec.d2helper.mainbusiness.community.model.D2BuildsDao
import com.velvotec.d2helper.mainbusiness.community.view.build.D2BuildActivity
import com.velvotec.d2helper.mainbusiness.tools.skill.D2SkillPlanActivity
import com.velvotec.tmuikit.activity.TMBaseActivity
import com.velvotec.tmuikit.fragment.TMTabedFragment
import com.velvotec.tmutils.TMLocalizedStringManager

/**
 * 我的数据容器界面
 */
class D2MyDataContainerFragment(
        private val initialIndex: Int = 0
): TMTabedFragment()
{
    /**
     * The configuration is created once on first access, so every read of tabConf returns
     * the same instance.
     */
    private val tabConf by lazy {
        TMTabedFragmentConfiguration(false,
                TabMode.MODE_SCROLLABLE)
    }

    /**
     * Set only in getFragment and null until position 0 has been created; while it is null, the
     * add action on the builds tab launches nothing because the launcher is reached through a safe
     * call.
     */
    private var myBuildFragment: D2MyBuildListFragment? = null
    /**
     * Same rule for position 1: until the skill page exists, the add action on that tab does
     * nothing.
     */
    private var mySkillListFragment: D2MySkillListFragment? = null
    override fun getTabConfiguration(): TMTabedFragmentConfiguration = tabConf

    override fun tabBackgroundColor(): Int
    {
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so each
        // of these colour getters relies on DXUIParameterHelper holding valid colour values.
        return Color.parseColor(DXUIParameterHelper.shared.homePageBarColor)
    }

    override fun tabTextNormalColor(): Int
    {
        return Color.parseColor(DXUIParameterHelper.shared.textColorNormal)
    }

    override fun tabTextSelectedColor(): Int
    {
        return Color.parseColor(DXUIParameterHelper.shared.textColorDark)
    }

    override fun tabIndicatorColor(): Int
    {
        return Color.parseColor(DXUIParameterHelper.shared.normalRedColor)
    }

    override fun getFragmentCount(): Int
    {
        // Must match the positions handled in getFragment and getTabTitle; any position past 1
        // gets an empty Fragment and an empty title.
        return 2
    }

    override fun getFragment(position: Int): Fragment
    {
        when (position)
        {
            0 -> {
                // Each call makes a new page and overwrites the stored reference, so the add
                // button always reaches the most recently created build list.
                myBuildFragment = D2MyBuildListFragment().apply { setDelegate(this) }
                return myBuildFragment!!
            }
            1 -> {
                mySkillListFragment = D2MySkillListFragment().apply {
                    setDelegate(this)
                }
                return mySkillListFragment!!
            }
            else -> return Fragment()
        }
    }

    override fun getTabTitle(position: Int): CharSequence
    {
        return when (position)
        {
            0 -> TMLocalizedStringManager.shared().localizedString("myBD")
            1 -> TMLocalizedStringManager.shared().localizedString("mySkill")
            else -> ""
        }
    }

    override fun onPageDidShow(index: Int)
    {
        super.onPageDidShow(index)
        // Rebuilds the navigation items for the page now shown, so the add button's action matches
        // that page.
        switchRightNavigationItemsToIndex(index)
    }

    private fun rightNavigationItems(index: Int, color: String = DXUIParameterHelper.shared.navigationItemColor): Array<TMBaseActivity.TMNavigationItem>
    {
        return arrayOf(
                TMBaseActivity.TMNavigationItem(D2Application.shared?.resources?.getDrawable(R.drawable.add),
                Color.parseColor(color), {
                    // index is fixed when the array is built, which is why the items must be
                    // rebuilt on every page change; an index other than 0 or 1 makes the button do
                    // nothing.
                    when (index)
                    {
                        0 -> {
                            val builder = AlertDialog.Builder(context, R.style.TMDialog)
                            builder.setTitle("请选择职业...")
                            // The dialog rows follow the order of heroInfo, so the chosen row
                            // index is passed on as heroIndex.
                            val strings = D2BuildsDao.heroInfo.map { it.names.value() }.toTypedArray()
                            builder.setItems(strings) { _, which ->
                                if (which in 0 until D2BuildsDao.heroInfo.count())
                                {
                                    val actIntent = Intent(context,
                                        D2BuildActivity::class.java)
                                    // The editor opens in LocalEdit mode with the chosen hero; for
                                    // example, picking the third row sends heroIndex 2.
                                    actIntent.putExtra("actionType", "LocalEdit")
                                    actIntent.putExtra("heroIndex", which)
                                    myBuildFragment?.buildActivityLauncher?.launch(actIntent)
                                }
                            }
                            builder.create().show()
                        }
                        1 -> {
                            val actIntent = Intent(context,
                                    D2SkillPlanActivity::class.java)
                            // Started without extras, through the launcher owned by the skill page
                            // rather than by this container.
                            mySkillListFragment?.skillPlanLauncher?.launch(actIntent)
                        }
                    }
                })
        )
    }

    private fun switchRightNavigationItemsToIndex(index: Int)
    {
        (activity as? TMBaseActivity)?.rightNavigationItems = rightNavigationItems(index, DXUIParameterHelper.shared.navigationItemColor)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?)
    {
        super.onViewCreated(view, savedInstanceState)
        // Installs tab 0's buttons first, since the pager starts there; a nonzero initialIndex
        // then moves the pager to that tab.
        switchRightNavigationItemsToIndex(0)

        if (initialIndex != 0)
        {
            switchViewPagerIndex(initialIndex)
        }
    }
}
