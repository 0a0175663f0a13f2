/*
 * Hosts a two-tab community screen: tab 0 lists recommended builds with a hero filter, and tab 1
 * lists market records with a multi-field filter. Each page change, or a newly applied filter,
 * rebuilds the host activity's right navigation item, tinting it with a highlight colour while
 * that page has a filter. A floating add button is placed in the bottom-end corner on view
 * creation. A tap opens either the build submission choices or the market release flow, depending
 * on the current page. Two activity result launchers are registered in onCreate; the click
 * handlers that use them give up silently while they are still null.
 */
package com.velvotec.d2helper.mainbusiness.community.view

import android.app.AlertDialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.velvotec.d2helper.D2Application
import com.velvotec.d2helper.DXUIParameterHelper
import com.velvotec.d2helper.R
import com.velvotec.d2helper.mainbusiness.community.model.D2BuildsDao
import com.velvotec.d2helper.mainbusiness.community.model.D2RemoteRecBuild
import com.velvotec.d2helper.mainbusiness.community.model.market.D2MarketFilterType
import com.velvotec.d2helper.mainbusiness.community.model.market.D2MarketItemMainType
import com.velvotec.d2helper.mainbusiness.community.model.market.D2MarketReleaseTabItem
import com.velvotec.d2helper.mainbusiness.community.model.market.D2MarketReleaseData
import com.velvotec.d2helper.mainbusiness.community.view.build.D2BuildActivity
import com.velvotec.d2helper.mainbusiness.community.view.market.D2MarketRecordListFragment
import com.velvotec.d2helper.mainbusiness.community.view.market.D2MarketRecordReleaseActivity
import com.velvotec.d2helper.mainbusiness.community.view.market.D2MarketRecordReleaseFragment
import com.velvotec.d2helper.mainbusiness.community.view.my.D2MyComContainerActivity
import com.velvotec.d2helper.mainbusiness.community.view.my.D2MyDataContainerActivity
import com.velvotec.d2helper.mainbusiness.ugc.DXLoginUtils
import com.velvotec.d2helper.tm_toColor
import com.velvotec.tmuikit.activity.TMBaseActivity
import com.velvotec.tmuikit.activity.TMTabBarItemFragmentDelegate
import com.velvotec.tmuikit.activity.account.TMMyProfileActivity
import com.velvotec.tmuikit.fragment.TMAlertSheetDialog
import com.velvotec.tmuikit.fragment.TMECollectionDelegate
import com.velvotec.tmuikit.fragment.TMTabedFragment
import com.velvotec.tmuikit.util.TMUIUtils
import com.velvotec.tmutils.TMLocalizedStringManager
import com.velvotec.tmutils.TMUtils
import com.velvotec.tmutils.account.TMAccountDataUtils
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Supplies tab pages, titles and colours to TMTabedFragment, and the left and right navigation
 * items to the host activity.
 */
class D2ComContainerFragment : TMTabedFragment(), TMTabBarItemFragmentDelegate {

    /**
     * Built once on first access, so every getTabConfiguration call returns the same instance.
     */
    private val comTabConfiguration by lazy {
        TMTabedFragmentConfiguration(
            false,
            TMTabedFragment.TabMode.MODE_SCROLLABLE
        )
    }

    /**
     * Hold the most recently created page of each tab, so the filter callbacks and icon colouring
     * can read and update page state.
     */
    private var recBuildListFragment: D2RecBuildListFragment? = null
    internal var marketRecordListFragment: D2MarketRecordListFragment? = null

    override fun getTabConfiguration(): TMTabedFragmentConfiguration {
        return comTabConfiguration
    }

    /**
     * The colours are parsed from shared hex strings on every call; Color.parseColor throws
     * IllegalArgumentException if a string is malformed.
     */
    override fun tabBackgroundColor(): Int {
        return Color.parseColor(DXUIParameterHelper.shared.homePageBarColor)
    }

    override fun tabTextNormalColor(): Int {
        return Color.parseColor(DXUIParameterHelper.shared.textColorNormal)
    }

    override fun tabTextSelectedColor(): Int {
        return Color.parseColor(DXUIParameterHelper.shared.textColorDark)
    }

    override fun tabIndicatorColor(): Int {
        return Color.parseColor(DXUIParameterHelper.shared.normalRedColor)
    }

    /**
     * A new page is created on every call and replaces the stored reference, so the field always
     * points at the latest instance for that position. Each page is set as its own collection
     * delegate.
     */
    override fun getFragment(position: Int): Fragment {
        when(position) {
            0 -> {
                recBuildListFragment = D2RecBuildListFragment()
                recBuildListFragment!!.setDelegate(recBuildListFragment as TMECollectionDelegate)

                return recBuildListFragment as Fragment
            }
            1 -> {
                marketRecordListFragment = D2MarketRecordListFragment()
                marketRecordListFragment!!.setDelegate(marketRecordListFragment as TMECollectionDelegate)

                return marketRecordListFragment as Fragment
            }
            else -> { }
        }
        // Returned for any position other than 0 or 1; getFragmentCount keeps the pager within
        // those two.
        return Fragment()
    }

    override fun getTabTitle(position: Int): CharSequence {
        when(position) {
            0 -> return TMLocalizedStringManager.shared().localizedString("recBuilds")
            1 -> return TMLocalizedStringManager.shared().localizedString("market")
            else -> { }
        }
        return ""
    }

    /**
     * Must match the number of positions handled in getFragment and getTabTitle.
     */
    override fun getFragmentCount(): Int {
        return 2
    }

    /**
     * The add button is attached only after the base class has set up the view.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        configureAddView()
    }

    /**
     * Swaps the right navigation item to the one belonging to the newly shown page, with that
     * page's filter colour.
     */
    override fun onPageDidShow(index: Int) {
        super.onPageDidShow(index)
        switchRightNavigationItemsToIndex(index)
    }

    /**
     * Page 0 is highlighted when a hero is chosen, e.g. selectedHeroIndex 2, but not at -1. Page 1
     * is highlighted only with more than one filter entry, because State is always present.
     */
    override fun perferedRightNavigationItems(): Array<TMBaseActivity.TMNavigationItem> {
        val colorStr: String = if (currentPageIndex() == 0 && null != recBuildListFragment && !(recBuildListFragment != null && recBuildListFragment!!.selectedHeroIndex == -1))
            "#AE4336"
        else if (currentPageIndex() == 1 && (marketRecordListFragment?.filterData?.count() ?: 0) > 1)
            "#AE4336"
        else
            DXUIParameterHelper.shared.navigationItemColor
        return rightNavigationItems(currentPageIndex(), colorStr)
    }

    /**
     * Page 0 gets a filter icon that opens a hero picker; any other index gets a search icon that
     * opens the release screen as a filter form.
     */
    private fun rightNavigationItems(index: Int, colorStr: String = DXUIParameterHelper.shared.navigationItemColor): Array<TMBaseActivity.TMNavigationItem> {
        return if (index == 0) {
            arrayOf(TMBaseActivity.TMNavigationItem(D2Application.shared?.resources?.getDrawable(R.drawable.filter), Color.parseColor(colorStr), {
                // Only the first picker column (k1) is used. Choosing row 3 gives heroIndex 2,
                // which is the third entry of heroNames.
                OptionsPickerBuilder(context) { k1: Int, k2: Int, k3: Int, v: View? ->
                    // The first picker row is "all", so hero indexes start at -1
                    val heroIndex = k1 - 1
                    this.recBuildListFragment?.selectedHeroIndex = heroIndex
                    this.switchRightNavigationItemsToIndex(0)
                }.setSubmitColor(DXUIParameterHelper.shared.normalRedColor.tm_toColor()).setCancelColor(DXUIParameterHelper.shared.backgroundColorNormal.tm_toColor())
                    .build<String>().run {
                        // The extra leading row shifts every hero name down by one, which the k1 -
                        // 1 above undoes.
                        this.setPicker(listOf("全部") + D2RemoteRecBuild.heroNames.asList())
                        this.show()
                    }
            }))
        } else {
            arrayOf(TMBaseActivity.TMNavigationItem(D2Application.shared?.resources?.getDrawable(R.drawable.search), Color.parseColor(colorStr), {
                // Null until onCreate registers it; the tap is then ignored.
                val launcher = releaseLauncher ?: return@TMNavigationItem
                val activity = activity as? TMBaseActivity ?: return@TMNavigationItem
                // The release screen is reused as a filter form. It hides the price, image,
                // description, room and link fields, and the callback turns the chosen values into
                // filter entries.
                D2MarketRecordReleaseActivity.launch(
                    launcher,
                    activity,
                    config = D2MarketRecordReleaseFragment.Config(
                        leftText = "取消",
                        rightText = "确定",
                        filteredItems = setOf(
                            D2MarketReleaseTabItem.Image,
                            D2MarketReleaseTabItem.PriceCount,
                            D2MarketReleaseTabItem.Desc,
                            D2MarketReleaseTabItem.RoomName,
                            D2MarketReleaseTabItem.RoomPsd,
                            D2MarketReleaseTabItem.ThirdUrl
                        ),
                        navigationTitle = "筛选",
                        showNecessaryTip = false,
                        customDefaultTipText = "全部",
                        enableDefaultBoolean = false,
                        customWillDismissBlock = { isCanceled: Boolean, releaseData: D2MarketReleaseData ->
                            if (!isCanceled) {
                                // Built fresh on each confirm, so assigning it replaces the
                                // earlier filter entirely.
                                val filterData: HashMap<D2MarketFilterType, String> = HashMap()
                                // Adds an entry only for a non-null value, so unset fields put no
                                // key in the filter.
                                val tryAdd: (String?, D2MarketFilterType) -> Unit = { value, key ->
                                    if (null != value) {
                                        filterData.put(key, value)
                                    }
                                }
                                tryAdd(releaseData.mainType?.rawValue, D2MarketFilterType.MainType)
                                tryAdd(releaseData.subType?.rawValue, D2MarketFilterType.SubType)
                                // Only the second element of relatedItem is used, stored as its
                                // string form.
                                releaseData.relatedItem?.second?.let { filterData[D2MarketFilterType.RelatedId] = it.toString() }
                                tryAdd(releaseData.priceType?.name, D2MarketFilterType.PriceType)
                                tryAdd(releaseData.platform?.name, D2MarketFilterType.PlatForm)
                                // Always present, which is why the highlight check needs a count
                                // above 1. Choosing only a main type gives 2 entries and turns on
                                // the highlight.
                                filterData[D2MarketFilterType.State] = "OPEN"
                                // Nullable booleans map to "1" or "0"; a null leaves the key out.
                                releaseData.seasonal?.let { filterData[D2MarketFilterType.Seasonal] = if (it) "1" else "0" }
                                releaseData.hardcore?.let { filterData[D2MarketFilterType.Hardcore] = if (it) "1" else "0" }
                                // The icon is refreshed after assigning, so its colour reflects
                                // the new filter.
                                this.marketRecordListFragment?.filterData = filterData

                                this.switchRightNavigationItemsToIndex(1)
                            }
                        }
                    )
                )
            }))
        }
    }

    /**
     * Recomputes the highlight colour for the given index and pushes fresh items straight into the
     * host activity. It is called on page change and after each filter choice.
     */
    internal fun switchRightNavigationItemsToIndex(index: Int) {
        // Highlight the navigation item while a filter is active on the shown page
        val colorStr: String = if (index == 0 && !(recBuildListFragment != null && recBuildListFragment!!.selectedHeroIndex == -1))
            "#AE4336"
        else if (index == 1 && (marketRecordListFragment?.filterData?.count() ?: 0) > 1)
            "#AE4336"
        else
            DXUIParameterHelper.shared.navigationItemColor

        (activity as? TMBaseActivity)?.rightNavigationItems = rightNavigationItems(index, colorStr)
    }

    /**
     * Gives an avatar button. When the application resources are unavailable, an empty array is
     * returned and no left item appears.
     */
    override fun preferredLeftNavigationItems(): Array<TMBaseActivity.TMNavigationItem> {
        val resource = D2Application.shared?.resources ?: return arrayOf()
        return arrayOf(TMBaseActivity.TMNavigationItem(
            ResourcesCompat.getDrawable(resource, R.drawable.ava, null),
            Color.parseColor(DXUIParameterHelper.shared.navigationItemColor),
            {
                // A visitor with no local user gets the login prompt; a logged-in user opens the
                // personal community screen.
                context?.let {
                    if (TMAccountDataUtils.getLocalUserInfo() == null) {
                        DXLoginUtils.showLoginTipDialog(it, null)
                    } else {
                        startActivity(Intent(it, D2MyComContainerActivity::class.java))
                    }
                }
            }
        ))
    }


    /**
     * Opens a two-option sheet: start a new build from a chosen hero, or pick from saved builds.
     */
    private fun onAddBuildRecClick() {
        val context = context ?: return
        context.let {
            TMAlertSheetDialog.show(
                fragment = this,
                items = arrayOf(
                    TMAlertSheetDialog.Item(name = "新建配装投稿") {
                        val builder = AlertDialog.Builder(this@D2ComContainerFragment.context, R.style.TMDialog)
                        builder.setTitle("请选择职业...")
                        // Dialog rows follow heroInfo order, so the tapped row index is passed on
                        // unchanged as heroIndex.
                        val items = D2BuildsDao.heroInfo.map { it.names.value() }.toTypedArray()
                        builder.setItems(items) { _, k: Int ->
                            if (k in 0 until D2BuildsDao.heroInfo.size) {
                                startActivity(Intent(context, D2BuildActivity::class.java).apply {
                                    // These two extras tell D2BuildActivity to open a local edit
                                    // for the chosen hero.
                                    putExtra("actionType", "LocalEdit")
                                    putExtra("heroIndex", k)
                                })
                            }

                        }
                        builder.create().show()
                    },
                    TMAlertSheetDialog.Item(name = "从已保存的配装投稿") {
                        startActivity(Intent(context, D2MyDataContainerActivity::class.java))
                    },
                )
            )
        }

    }

    /**
     * Checks two things in order before offering the item types: the user must be logged in, and
     * must have both a battle tag and a nickname.
     */
    private fun onAddMarketClick() {
        val context = context ?: return
        val localUser = TMAccountDataUtils.getLocalUserInfo()
        if (localUser == null) {
            DXLoginUtils.showLoginTipDialog(context, null)
            return
        }

        // A user missing either the battle tag or the nickname is sent to the profile screen
        // through profileLaunch. On return, the callback in onCreate refreshes the stored user
        // info.
        if (localUser.battleTag.isNullOrBlank() || localUser.nickName.isNullOrBlank()) {
            TMUIUtils.showCommonTipDialog(context=context, title="提示", msg="登记物品需要设置战网和昵称，是否去设置？") {
                profileLaunch?.launch(Intent(context, TMMyProfileActivity::class.java))
            }
            return
        }

        // One sheet row per main type from valuesByGameMode, each with that type's localized name
        // and colour.
        val items = D2MarketItemMainType.valuesByGameMode().map {
            TMAlertSheetDialog.Item(name = it.localizedString(), color = it.color()) {
                val launcher = releaseLauncher ?: return@Item
                val activity = activity as? TMBaseActivity ?: return@Item
                // Opens the release screen with the tapped type preselected, using the default
                // config instead of the filter one.
                D2MarketRecordReleaseActivity.launch(launcher, activity, mainType = it)
            }
        }.toTypedArray()

        TMAlertSheetDialog.show(
            fragment = this,
            items = items,
            config = TMAlertSheetDialog.Config(
                backgroundColor = Color.parseColor("#232323"),
                splitColor = DXUIParameterHelper.shared.backgroundColorNormal.tm_toColor(),
                cancelColor = Color.parseColor("#ECE0C8"),
                titleItem = TMAlertSheetDialog.Item(name = "请选择发布物品的类型", color = Color.parseColor("#ECE0C8"))
            )
        )

    }

    /**
     * Registered in onCreate; the safe call skips launching while it is null.
     */
    private var profileLaunch: ActivityResultLauncher<Intent>? = null

    /**
     * Adds a circular add button over the page's ConstraintLayout. Nothing is added when the
     * layout or the context is missing.
     */
    private fun configureAddView() {

        val layout = constraintLayout ?: return
        val context = context ?: return
        val addView = ImageView(context)
        addView.scaleType = ImageView.ScaleType.FIT_CENTER
        addView.setImageDrawable(TMUtils.getDrawableInAPP(R.drawable.add_fill))
        // The button is a 48dp square, converted to pixels.
        val v1 = TMUIUtils.DPToPX(48f)
        // The padding is one fifth of the size on each side, using integer division: 144 px gives
        // 28 px.
        addView.setPadding(v1/5, v1/5, v1/5, v1/5)
        addView.background = GradientDrawable().apply {
            setColor(DXUIParameterHelper.shared.normalRedColor.tm_toColor())
            // Half the side length as the corner radius turns the square background into a circle.
            cornerRadius = (v1/2).toFloat()
        }
        val bottomEdge = TMUIUtils.DPToPX(17f)
        val rightEdge = TMUIUtils.DPToPX(14f)
        // Constrained to the parent's bottom and end, inset 17dp from the bottom and 14dp from the
        // end.
        val params = ConstraintLayout.LayoutParams(v1, v1).apply {
            bottomMargin = bottomEdge
            marginEnd = rightEdge
            bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
            endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
        }
        layout.addView(addView as View, params as ViewGroup.LayoutParams)

        // The action depends on the page shown at tap time: builds on page 0, the market
        // otherwise.
        addView?.setOnClickListener {
            if (currentPageIndex() == 0) {
                onAddBuildRecClick()
            } else {
                onAddMarketClick()
            }
        }
    }

    /**
     * Used for both the filter form and new market releases.
     */
    private var releaseLauncher: ActivityResultLauncher<Intent>? = null

    /**
     * AndroidX requires registerForActivityResult before the fragment is started, so both
     * launchers are created here.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The result is ignored; filter values come back through customWillDismissBlock instead.
        releaseLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { }

        profileLaunch = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            // Runs off the main thread, so the toasts below are posted back to the main thread.
            GlobalScope.launch {
                val userInfo = TMAccountDataUtils.getLocalUserInfo() ?: return@launch
                // Fetches the current user info again and overwrites the stored copy, keeping the
                // old token.
                TMAccountDataUtils.requestUserInfo(
                    userInfo, userInfo.tmId,
                    success = { json, _ ->
                        TMAccountDataUtils.saveUserInfoToLocal(userInfo.token, json.toString())
                    },
                    fail = { errorCode, msg ->
                        val errMsg = msg ?: TMLocalizedStringManager.shared().localizedString("networkError2")
                        if (errorCode == TMAccountDataUtils.ErrorCode.TokenError.value) {
                            // On a token error the local user is removed, so later login checks
                            // treat the user as logged out.
                            TMAccountDataUtils.deleteUserInfoLocal()
                            TMUtils.runBlockInMainThread {
                                // The context may be null if the fragment has detached by the time
                                // the request finishes; the toast is then skipped.
                                context?.let { Toast.makeText(it, errMsg, Toast.LENGTH_SHORT).show() }
                            }
                        } else {
                            TMUtils.runBlockInMainThread {
                                context?.let { Toast.makeText(it, errMsg, Toast.LENGTH_SHORT).show() }
                            }
                        }
                    }
                )
            }
        }
    }
}
