/*
 * Hosts a two-tab pager, runes on tab 0 and runewords on tab 1, and puts a filter button on the
 * host activity's navigation bar only while the runeword tab is showing. Each page change calls
 * switchRightNavigationItemsToIndex, which rebuilds the right-hand items. Tapping the button opens
 * a three-column options picker, and its result becomes a FilterData that is pushed into the
 * runeword list fragment held in rwListFragment. The companion lists fill the picker columns, and
 * each list starts with an "all" entry at index 0 that the listener turns into null.
 */
package com.velvotec.d2helper.mainbusiness.runewords.view

import android.graphics.Color
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.velvotec.d2helper.DXUIParameterHelper
import com.velvotec.d2helper.R
import com.velvotec.d2helper.mainbusiness.item.view.D2RuneListFragment
import com.velvotec.d2helper.tm_toColor
import com.velvotec.tmuikit.activity.TMBaseActivity
import com.velvotec.tmuikit.activity.TMTabBarItemFragmentDelegate
import com.velvotec.tmuikit.fragment.TMTabedFragment
import com.velvotec.tmutils.TMLanguage
import com.velvotec.tmutils.TMLocalizedStringManager
import com.velvotec.tmutils.TMRegionManager

class D2RWsContainerFragment : TMTabedFragment(), TMTabBarItemFragmentDelegate {
    companion object {
        /**
         * Index 0 is the "all" entry, so a picker index n above zero stands for n + 1 slots.
         */
        fun rwFilterSlot() :ArrayList<String> {
            return arrayListOf("全部孔数" ,"2","3","4","5","6")
        }

        /**
         * Picks the simplified set when the user language is ChineseS and the traditional set
         * otherwise; both lists have 20 entries, so an index points to the same position in either
         * language.
         */
        fun rwFilterStuffs() :ArrayList<String> {
            return if ( TMRegionManager.shared().userLanguage() ==  TMLanguage.ChineseS )
                arrayListOf("全部部位","头盔" ,"胸甲", "盾牌","武器","近战武器" , "剑" ,"锤","斧", "短棒", "长柄",  "权杖", "手杖",  "法杖", "弓或弩", "爪或拳刃","圣骑士盾牌", "矛" ,"亚马逊武器","匕首")
            else  arrayListOf("全部部位","頭盔" ,"護甲", "盾牌","武器","近戰武器" , "刀劍" ,"釘鎚","斧", "短棒", "長柄斧",  "權杖", "魔杖",  "法杖", "弓或弩", "爪或拳刃","聖騎士盾牌", "矛" ,"亞馬遜武器","匕首")

        }

        /**
         * Uses the same language switch as rwFilterStuffs; after the "all" entry, each item ends
         * in a number running from 1 to 33 in list order, so entry n carries the number n.
         */
        fun rwFilterRunes(): ArrayList<String> {
            return if ( TMRegionManager.shared().userLanguage() ==  TMLanguage.ChineseS )
                arrayListOf("全部符文","艾尔1#" , "艾德2#", "提尔3#", "奈夫4#", "艾斯5#", "伊司6#", "塔尔7#", "拉尔8#", "欧特9#" , "图尔10#" ,"安姆11#", "索尔12#" , "沙伊13#",  "多尔14#" , "海尔15#", "艾欧16#" ,  "卢姆17#", "科18#" , "法尔19#", "兰姆20#" , "普尔21#", "乌姆22#" , "玛尔23#", "伊司特24#", "古尔25#", "伐克斯26#", "欧姆27#" , "罗28#" , "瑟29#" , "贝30#", "扎哈31#", "查姆32#" , "佐德33#")
            else arrayListOf("全部符文","艾爾1#" , "艾德2#", "特爾3#", "那夫4#", "愛斯5#", "伊司6#", "塔爾7#", "拉爾8#", "歐特9#" , "書爾10#" ,"安姆11#", "索尔12#" , "夏13#",  "多爾14#" , "海爾15#", "埃歐16#" ,  "盧姆17#", "科18#" , "法爾19#", "藍姆20#" , "普爾21#", "烏姆22#" , "馬爾23#", "伊司特24#", "古爾25#", "伐克斯26#", "歐姆27#" , "羅28#" , "瑟29#" , "貝30#", "喬31#", "查姆32#" , "薩德33#")

        }
    }

    /**
     * Set only when getFragment builds page 1 and null until then, so the filter actions use safe
     * calls and do nothing before the runeword page exists.
     */
    private var rwListFragment : D2RWsListFragment? = null
    /**
     * Built on first use and returned by every later call to getTabConfiguration.
     */
    private val tabConfig by lazy {
        return@lazy TMTabedFragmentConfiguration(false ,TMTabedFragment.TabMode.MODE_SCROLLABLE)
    }

    override fun getTabConfiguration(): TMTabedFragmentConfiguration {
        return tabConfig
    }

    override fun tabBackgroundColor(): Int {
        return Color.parseColor(DXUIParameterHelper.shared.homePageBarColor)
    }

    override fun tabTextNormalColor(): Int {
        return Color.parseColor("#AA9877")
    }

    override fun tabTextSelectedColor(): Int {
        return Color.parseColor("#FFCB8E")
    }

    override fun tabIndicatorColor(): Int {
        return Color.parseColor("#DC143C")
    }

    /**
     * Inside apply, this is the new fragment, so each page fragment becomes its own delegate.
     * Position 1 also stores its fragment so the filter picker can reach it. Positions other than
     * 0 and 1 get an empty Fragment.
     */
    override fun getFragment(position:Int): Fragment {
        when(position) {
            0 -> return D2RuneListFragment().apply { setDelegate(this) }
            1 -> {
                val fragment =  D2RWsListFragment(true).apply { setDelegate(this) }
                rwListFragment = fragment
                return fragment
            }
            else -> return Fragment()
        }
    }

    override fun getFragmentCount(): Int {
        return 2
    }

    override fun getTabTitle(position: Int): CharSequence {
        when(position) {
            0 -> return TMLocalizedStringManager.shared().localizedString("runes")
            1 -> return TMLocalizedStringManager.shared().localizedString("runewords")
            else -> return ""
        }
    }

    /**
     * Keeps the navigation bar matched to the visible page: page 0 clears the right items and page
     * 1 shows the filter button in the default color.
     */
    override fun onPageDidShow(index: Int) {
        super.onPageDidShow(index)
        switchRightNavigationItemsToIndex(index)
    }

    /**
     * Returns no items for index 0 and a single filter button for any other index; color is a hex
     * string passed to Color.parseColor and defaults to the shared navigation item color.
     */
    private  fun rightNavigationItems(index : Int , color : String  = DXUIParameterHelper.shared.navigationItemColor) : Array<TMBaseActivity.TMNavigationItem> {
        if ( index ==  0)
            return emptyArray()
        return arrayOf(
                TMBaseActivity.TMNavigationItem(
                        ResourcesCompat.getDrawable(resources ,R.drawable.filter,null),
                        Color.parseColor(color),
                        {
                            rwListFragment?.resignSearchBar()
                            OptionsPickerBuilder(context, OnOptionsSelectListener { options1, option2, options3, _ ->
                                val filterStuff = if (options1 == 0) null else options1
                                val filterRune = if (option2 == 0) null else rwFilterStuffs().getOrNull(option2)
                                // For example, picking "4" in the slot column gives options3 = 3,
                                // so filterSlot = 4; the "all" entry at index 0 gives null.
                                val filterSlot = if (options3 == 0) null else options3 + 1 // Slot 2-6
                                rwListFragment?.updateFilterData(D2RWsListFragment.FilterData(filterStuff,filterRune,filterSlot))
                                // When all three filters are null the button goes back to the
                                // default color; otherwise it is rebuilt in "#AE4336" to mark an
                                // active filter.
                                if ( filterStuff == null && filterRune == null && filterSlot == null )
                                    switchRightNavigationItemsToIndex( 1 )
                                else switchRightNavigationItemsToIndex( 1 , "#AE4336" )

                            }).apply {
                                                    setSubmitColor(DXUIParameterHelper.shared.normalRedColor.tm_toColor())
                                                    setCancelColor(DXUIParameterHelper.shared.backgroundColorNormal.tm_toColor())
                            }.build().apply  {
                                // Columns are set in the order runes, parts, slots, so options1,
                                // option2 and options3 in the listener are indices into these
                                // three lists in that order.
                                setNPicker(D2RWsContainerFragment.rwFilterRunes() , D2RWsContainerFragment.rwFilterStuffs(), D2RWsContainerFragment.rwFilterSlot())
                                show()
                            }
                        }
                ))
    }

    /**
     * Replaces the right navigation items only when the host is a TMBaseActivity; any other host
     * is left unchanged.
     */
    private fun switchRightNavigationItemsToIndex(index : Int, color : String  = DXUIParameterHelper.shared.navigationItemColor ) {
        (activity as? TMBaseActivity)?.apply {
            rightNavigationItems = (rightNavigationItems(index,color))
        }

    }

    /**
     * The first right items follow the current page, so opening on page 0 shows none.
     */
    override fun perferedRightNavigationItems(): Array<TMBaseActivity.TMNavigationItem> {
        return rightNavigationItems( getCurrentPageIndex() )
    }

    override fun preferredLeftNavigationItems(): Array<TMBaseActivity.TMNavigationItem> {
        return emptyArray()
    }

}
