/*
 * Shows the runeword list fragment on its own screen, with a back button and the same filter
 * picker that the container fragment offers on its runeword tab. The fragment is reached through a
 * weak reference, so the filter button does nothing once the fragment is gone. An optional
 * selection callback is looked up in TMBaseActivity's global values, using the key passed in the
 * "customSelectedBlk" extra, and is wrapped so that the fragment's callback also receives this
 * activity.
 */
package com.velvotec.d2helper.mainbusiness.runewords.view

import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import androidx.core.content.res.ResourcesCompat
import com.velvotec.d2helper.DXUIParameterHelper
import com.velvotec.d2helper.R
import com.velvotec.d2helper.mainbusiness.model.ItemEntity
import com.velvotec.d2helper.mainbusiness.model.RunewordsEntity
import com.velvotec.d2helper.tm_toColor
import com.velvotec.tmuikit.activity.TMBaseActivity
import com.velvotec.tmutils.TMLocalizedStringManager
import java.lang.ref.WeakReference

class D2RWsListActivity : TMBaseActivity() {
    /**
     * Holds no fragment until onCreate stores one, so get() returns null before then.
     */
    private var weakFragment : WeakReference<D2RWsListFragment> =  WeakReference<D2RWsListFragment>(null)
    /**
     * Receives the chosen runeword, its items and this activity; stays null unless onCreate finds
     * a global value of this function type.
     */
    var customSelectedBlk : (( RunewordsEntity,Array<ItemEntity> , Activity ) ->Unit )? = null


    /**
     * A TMNavigationItem takes its color when it is built, so changing the button color means
     * building a new array.
     */
    private fun updateRightNavigationItems( color : String  = DXUIParameterHelper.shared.navigationItemColor ) {
        rightNavigationItems = (  rightNavigationItems(color) )
    }

    private fun rightNavigationItems( color : String  = DXUIParameterHelper.shared.navigationItemColor ) : Array<TMNavigationItem> {
        return arrayOf(
                TMNavigationItem(
                        ResourcesCompat.getDrawable(resources ,R.drawable.filter,null),
                        Color.parseColor(color),
                        {
                            weakFragment.get()?.let { theFragment ->
                                theFragment.resignSearchBar()
                                // The listener follows the container fragment's rules: index 0 in
                                // a column means no filter, and slot index n maps to n + 1 slots.
                                OptionsPickerBuilder(this, OnOptionsSelectListener { options1, option2, options3, _ ->
                                    val filterStuff = if (options1 == 0) null else options1
                                    val filterRune = if (option2 == 0) null else D2RWsContainerFragment.rwFilterStuffs().getOrNull(option2)
                                    val filterSlot = if (options3 == 0) null else options3 + 1 // Slot 2-6
                                    theFragment.updateFilterData(D2RWsListFragment.FilterData(filterStuff, filterRune, filterSlot))
                                    if (filterStuff == null && filterRune == null && filterSlot == null)
                                        // Default color when all three filters are null, "#AE4336"
                                        // when any of them is set.
                                        updateRightNavigationItems()
                                    else updateRightNavigationItems( "#AE4336" )

                                }).apply {
                                    setSubmitColor(DXUIParameterHelper.shared.normalRedColor.tm_toColor())
                                    setCancelColor(DXUIParameterHelper.shared.backgroundColorNormal.tm_toColor())
                                }.build().apply {
                                    setNPicker(D2RWsContainerFragment.rwFilterRunes(), D2RWsContainerFragment.rwFilterStuffs(), D2RWsContainerFragment.rwFilterSlot())
                                    show()
                                }
                            }
                        }
                ))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_with_single_fragment)
        setNavigationBarBackGroundColor(Color.parseColor(DXUIParameterHelper.shared.homePageBarColor))
        setNavigationBarTextColor(Color.parseColor(DXUIParameterHelper.shared.navigationTextColor))
        setTitle(TMLocalizedStringManager.shared().localizedString("runewords"))
        leftNavigationItems = (arrayOf(
                TMNavigationItem(resources.getDrawable(R.drawable.back),
                        Color.parseColor(DXUIParameterHelper.shared.navigationItemColor),{
                    finish()
                })))
        // The filter button starts out in the default color.
        updateRightNavigationItems()


        // The extra carries only a key, and the callback comes from getGlobalValue; a value that
        // is not of the expected function type leaves customSelectedBlk null through the as? cast.
        intent.getStringExtra("customSelectedBlk")?.let {customSelectedBlk = TMBaseActivity.getGlobalValue(it) as? (( RunewordsEntity,Array<ItemEntity> , Activity ) ->Unit)  }


        // isHot is false when the extra is absent.
        val fragment = D2RWsListFragment( intent.getBooleanExtra("isHot",false) )
        weakFragment =  WeakReference(fragment)
        fragment.setDelegate( fragment)
        // The wrapper is attached only when a callback was found; otherwise customSelectedBlock is
        // left as it was.
        if ( customSelectedBlk !=  null  ) fragment.customSelectedBlock = { rwEntity, items ->    customSelectedBlk?.invoke(rwEntity,items ,  this )  }

        val transaction = this.supportFragmentManager.beginTransaction()
        // replace removes any fragment already in frameLayout before adding this one.
        transaction.replace(R.id.frameLayout, fragment)
        transaction.commit()
    }
}
