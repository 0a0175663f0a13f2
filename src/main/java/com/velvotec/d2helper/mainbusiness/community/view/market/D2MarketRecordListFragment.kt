/*
 * Shows market records as a paged, single-column list inside a tab, with navigation items for
 * filtering, opening the user's own records and publishing a new one. Every load goes through
 * syncData, which fetches one page in a coroutine and either replaces the rows (page 1) or appends
 * them. onResume, pull-to-refresh, scrolling to the bottom and any assignment to filterData all
 * call it, sharing requestPage, dataArray and isLoadingMore. The filter form reuses the release
 * screen and writes its choice back into filterData, which reloads the list and recolours the
 * filter button.
 */
package com.velvotec.d2helper.mainbusiness.community.view.market

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import com.velvotec.d2helper.D2Application
import com.velvotec.d2helper.DXUIParameterHelper
import com.velvotec.d2helper.R
import com.velvotec.d2helper.tm_toColor
import com.velvotec.d2helper.mainbusiness.community.model.market.D2MarketDataUtils
import com.velvotec.d2helper.mainbusiness.community.model.market.D2MarketFilterType
import com.velvotec.d2helper.mainbusiness.community.model.market.D2MarketItemMainType
import com.velvotec.d2helper.mainbusiness.community.model.market.D2MarketRecord
import com.velvotec.d2helper.mainbusiness.community.model.market.D2MarketReleaseTabItem
import com.velvotec.d2helper.mainbusiness.community.view.my.D2MyMarketActivity
import com.velvotec.d2helper.mainbusiness.ugc.DXLoginUtils
import com.velvotec.d2helper.utils.D2VersionUtils
import com.velvotec.tmuikit.activity.TMBaseActivity
import com.velvotec.tmuikit.activity.TMTabBarItemFragmentDelegate
import com.velvotec.tmuikit.activity.account.TMMyProfileActivity
import com.velvotec.tmuikit.fragment.TMAlertSheetDialog
import com.velvotec.tmuikit.fragment.TMECollectionDelegate
import com.velvotec.tmuikit.fragment.TMECollectionFragment
import com.velvotec.tmuikit.fragment.TMImagePreviewDialog
import com.velvotec.tmuikit.fragment.TMIndexPath
import com.velvotec.tmuikit.util.TMUIUtils
import com.velvotec.tmutils.TMLocalizedStringManager
import com.velvotec.tmutils.TMUtils
import com.velvotec.tmutils.account.TMAccountDataUtils
import java.io.Serializable
import kotlin.properties.Delegates
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class D2MarketRecordListFragment : TMECollectionFragment(), TMECollectionDelegate, TMTabBarItemFragmentDelegate {
    /**
     * Its result callback is empty; filter choices come back through customWillDismissBlock, and
     * published records are not read from the result.
     */
    private var releaseLauncher: ActivityResultLauncher<Intent>? = null
    /**
     * Used only from onAddMarketClick when the profile lacks a battle tag or nickname; its result
     * handler refreshes the locally stored user info.
     */
    private var profileLaunch: ActivityResultLauncher<Intent>? = null

    // Reload from the first page whenever the filter changes
    var filterData: Map<D2MarketFilterType, String> by Delegates.observable(mapOf(D2MarketFilterType.State to "OPEN")) { _, _, _ ->
        requestPage = 1
        this.syncData(requestPage)
    }
    /**
     * Backs itemCount and onBindingViewHolder; syncData replaces it on page 1 and appends to it on
     * later pages.
     */
    var dataArray = arrayListOf<D2MarketRecord>()
    /**
     * Holds the last page known to have returned rows; onScrollToBottom commits a new value only
     * after the list grows, and refresh or a filter change resets it to 1.
     */
    var requestPage = 1
    /**
     * Makes the first onResume load page 1 and later resumes keep the current rows.
     */
    private var hasStarted = false
    private var lastHandleScrollToBottomTime = 0L
    /**
     * Set for the length of a next-page request so overlapping bottom-scroll events cannot request
     * the same page twice.
     */
    private var isLoadingMore = false

    /**
     * Built lazily from the application context, so the same Button instance is handed out on
     * every call to preferredLeftNavigationItems.
     */
    private val releaseButton: Button by lazy {
        val application = TMUtils.application
        val context = application?.baseContext
        val layoutParams =
            Button(context)
        layoutParams.text = "发布"
        layoutParams.textSize = 11f
        layoutParams.setBackgroundColor(DXUIParameterHelper.shared.buttonColor.tm_toColor())
        layoutParams.setPadding(0, 0, 0, 0)
        layoutParams.setTextColor(Color.parseColor(DXUIParameterHelper.shared.buttonTextColor))

        // A rounded shape in the same colour replaces the plain background set above, which gives
        // the button its pill look.
        val shape =
            GradientDrawable()
        shape.setColor(DXUIParameterHelper.shared.buttonColor.tm_toColor())
        shape.cornerRadius = 20f
        layoutParams.background = shape
        layoutParams
    }

    /**
     * Shows the full loading view only when there are no rows yet, so refreshes and next-page
     * loads leave the visible list in place.
     */
    fun syncData(page: Int, success: (() -> Unit)? = null, failure: (() -> Unit)? = null) {
        if (dataArray.isEmpty()) {
            this.showLoadingView(
                true,
                ResourcesCompat.getDrawable(resources, R.drawable.loading_background, null)
            )
        }
        // May be null when nobody is logged in; it is passed through as userInfo either way.
        val tmToken = TMAccountDataUtils.getLocalUserInfo()
        // The fetch runs in GlobalScope and is not cancelled with the fragment, so the callbacks
        // can run after the fragment has gone; the failure callback then stops before reading
        // resources.
        GlobalScope.launch {
            D2MarketDataUtils.fetchMarketRecords(page, D2VersionUtils.getGameMode(), filterData = filterData, userInfo = tmToken, success = { res ->
                if (page == 1) {
                    // An empty first page counts as failure and clears the list, so a filter that
                    // matches nothing shows no rows.
                    if (res.isNotEmpty()) {

                        (dataArray) = res.toCollection(ArrayList())
                        this@D2MarketRecordListFragment.reloadData()
                        success?.invoke()
                    } else {
                        dataArray.clear()
                        this@D2MarketRecordListFragment.reloadData()
                        failure?.invoke()
                    }
                } else {
                    // An empty later page adds nothing but still counts as success;
                    // onScrollToBottom detects the end by comparing row counts.
                    dataArray.addAll(res)
                    this@D2MarketRecordListFragment.reloadData()
                    success?.invoke()
                }
                this@D2MarketRecordListFragment.showLoadingView(false, null)
            }, fail = { _code, msg ->
                if (!isAdded) return@fetchMarketRecords
                failure?.invoke()
                this@D2MarketRecordListFragment.showLoadingView(false, null)
                if (dataArray.size == 0) {
                    val errMsg =
                        TMLocalizedStringManager.shared().localizedString("networkError")
                    val d = ResourcesCompat.getDrawable(resources, R.drawable.error, null)
                    this@D2MarketRecordListFragment.showErrorView(true, d, errMsg) {
                        this@D2MarketRecordListFragment.syncData(
                            page, success, failure
                        )
                    }
                }
            })
        }
    }

    override fun onScrollToBottom() {
        val currentTime = System.currentTimeMillis()
        // Taps at the bottom edge fire repeatedly; any call within 1000 ms of the last handled one,
        // or while a next-page load is still running, is dropped.
        if (isLoadingMore || currentTime - lastHandleScrollToBottomTime < 1000) {
            return
        }
        lastHandleScrollToBottomTime = currentTime
        isLoadingMore = true

        // The local requestPage shadows the field, so the next page is requested without moving
        // the stored counter. Example: 20 rows after page 1 requests page 2; if 20 more arrive the
        // count is 40 and requestPage becomes 2; if none arrive a toast shows and requestPage
        // stays 1, so the next scroll asks for page 2 again.
        val oldCount = dataArray.size
        val requestPage = requestPage + 1
        this.syncData(requestPage, {
            isLoadingMore = false
            if (oldCount == dataArray.size) {
                Toast.makeText(this.context, "没有更多了", Toast.LENGTH_SHORT).show()
            } else {
                this.requestPage = requestPage
            }
        }, { isLoadingMore = false })
    }

    override fun onResume() {
        super.onResume()
        // onViewCreated shows the loading view first; this hides it, and the first syncData below
        // shows it again while dataArray is still empty.
        this.showLoadingView(false, null)
        if (!hasStarted) {
            this.syncData(1)
            hasStarted = true
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both launchers are registered in onCreate because activity-result launchers have to be
        // registered before the fragment is started.
        releaseLauncher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {

            }

        profileLaunch =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
                // Re-fetches the user's profile after the profile screen returns, so the battle
                // tag and nickname check in onAddMarketClick sees the edited values.
                GlobalScope.launch {
                    val tmToken = TMAccountDataUtils.getLocalUserInfo() ?: return@launch
                    TMAccountDataUtils.requestUserInfo(
                        tmToken,
                        tmToken.tmId,
                        { _json, _ ->
                            val json = _json.toString()
                            TMAccountDataUtils.saveUserInfoToLocal(tmToken.token, json)
                        },
                        { msg, _code ->
                            val errMsg =
                                msg
                                    ?: TMLocalizedStringManager.shared()
                                        .localizedString("networkError2")
                            when (_code) {
                                // A token error also removes the stored user info, so the user
                                // counts as logged out afterwards; any other error only shows the
                                // toast.
                                TMAccountDataUtils.ErrorCode.TokenError.value -> {
                                    TMAccountDataUtils.deleteUserInfoLocal()
                                    // The request callbacks are not assumed to run on the main
                                    // thread, so each toast is posted there.
                                    TMUtils.runBlockInMainThread {
                                        Toast.makeText(this@D2MarketRecordListFragment.context, errMsg, Toast.LENGTH_SHORT).show()
                                    }
                                }
                                else -> {
                                    TMUtils.runBlockInMainThread {
                                        Toast.makeText(this@D2MarketRecordListFragment.context, errMsg, Toast.LENGTH_SHORT).show()
                                    }
                                }
                            }
                        }
                    )
                }
            }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val loadingDrawable =
            ResourcesCompat.getDrawable(resources, R.drawable.loading_background, null)
        this.showLoadingView(true, loadingDrawable)
    }

    /**
     * One column, one section and one view type: every row is a market_cell.
     */
    override val spanCount: Int
        get() {
            return 1
        }

    override fun numberOfSection(): Int {
        return 1
    }

    override fun itemCount(section: Int): Int {
        return dataArray.size
    }

    override fun getItemViewType(indexPath: TMIndexPath): Int {
        return 1
    }

    override fun onCreatingViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layoutInflater = LayoutInflater.from(context)
        val view = layoutInflater.inflate(R.layout.market_cell, parent, false)
        return D2MarketCellViewHolder(view)
    }

    override fun onBindingViewHolder(
        holder: RecyclerView.ViewHolder, indexPath: TMIndexPath, realPosition: Int
    ) {
        when {
            // An index of -1 binds nothing.
            indexPath.item == -1 -> {

            }
            else -> {
                if (holder !is D2MarketCellViewHolder) {
                    return
                }
                // getOrNull skips binding when the index falls outside the current rows, leaving
                // the holder as it was.
                val item = dataArray.getOrNull(indexPath.item) ?: return
                holder.set(item)
                holder.clickBlock = setClickBlock@{
                    val context = this.context ?: return@setClickBlock
                    val intent = Intent(context, D2MarketRecordDetailActivity::class.java)
                    // The detail screen receives the whole record under the "record" extra, which
                    // makes the record type need to be Serializable for the cast to succeed.
                    intent.putExtra("record", item as Serializable)
                    this.startActivity(intent)
                }

                holder.imageView.setOnClickListener {
                    // Tapping the image opens a preview only when the record has an image URL;
                    // otherwise the tap does nothing.
                    item.imageUrl?.let { imageUrl ->
                        TMImagePreviewDialog.show(this, imageUrl, null)
                    }
                }
            }
        }
    }

    /**
     * Both callbacks stop the refresh indicator; an empty first page goes to the failure callback,
     * so the indicator still stops.
     */
    override fun onRefreshing() {
        this.requestPage = 1
        this.syncData(requestPage, {
            this.setRefreshing(false)
        }, {
            this.setRefreshing(false)
        })
    }

    override val enableHeaderView: Boolean
        get() {
            return false
        }

    override val sidePadding: Int
        get() {
            return TMUIUtils.DPToPX(8f)
        }

    override val verticalPadding: Int
        get() {
            return TMUIUtils.DPToPX(17f)
        }

    override val backgroundColor: Int
        get() {
            return DXUIParameterHelper.shared.backgroundColorNormal.tm_toColor()
        }

    override val lineSpacing: Int
        get() {
            return TMUIUtils.DPToPX(8f)
        }

    override fun perferedRightNavigationItems(): Array<TMBaseActivity.TMNavigationItem> {
        // Every filter map holds State, so size 1 means no other criteria. The default {State}
        // gives the normal button colour; after choosing a main type the map is {State, MainType},
        // size 2, and the button turns red.
        val color = if (filterData.size > 1)
            DXUIParameterHelper.shared.normalRedColor
        else
            DXUIParameterHelper.shared.buttonColor
        return rightNavigationItems(color)
    }

    fun rightNavigationItems(color: String = DXUIParameterHelper.shared.buttonColor): Array<TMBaseActivity.TMNavigationItem> {
        val application = D2Application.shared
        // Returns no items while the application instance is unavailable.
        val resources = application?.resources ?: return emptyArray()
        val all = "全部"
        // Despite its name this is the only right-side item: the filter button, coloured by the
        // caller.
        val left = TMBaseActivity.TMNavigationItem(
            ResourcesCompat.getDrawable(resources, R.drawable.search, null),
            Color.parseColor(color)
        ) {
            val launcher = this.releaseLauncher ?: return@TMNavigationItem
            val activity = activity
            if (activity is TMBaseActivity) {
                // The release screen is reused as a filter form: fields that make no sense for
                // searching are removed and the result goes to customWillDismissBlock instead of
                // being published.
                D2MarketRecordReleaseActivity.launch(
                    launcher,
                    activity,
                    config = D2MarketRecordReleaseFragment.Config(
                        leftText = "取消",
                        rightText = "确定",
                        navigationTitle = "筛选",
                        filteredItems = setOf(
                            D2MarketReleaseTabItem.Image,
                            D2MarketReleaseTabItem.PriceCount,
                            D2MarketReleaseTabItem.Desc,
                            D2MarketReleaseTabItem.RoomName,
                            D2MarketReleaseTabItem.RoomPsd,
                            D2MarketReleaseTabItem.ThirdUrl,
                        ),
                        enableDefaultBoolean = false,
                        customDefaultTipText = all,
                        customWillDismissBlock = { isCanceled, releaseData ->
                            if (isCanceled) {
                                // Cancelling leaves filterData untouched, so no reload happens.
                                return@Config
                            }
                            val newData = hashMapOf<D2MarketFilterType, String>()
                            fun tryAdd(value: String?, type: D2MarketFilterType) {
                                if (value != null) {
                                    newData[type] = value
                                }
                            }
                            tryAdd(releaseData.mainType?.rawValue, D2MarketFilterType.MainType)
                            tryAdd(releaseData.subType?.rawValue, D2MarketFilterType.SubType)
                            releaseData.relatedItem?.second?.let {
                                // Only the second element of relatedItem is sent, as its string
                                // form.
                                newData[D2MarketFilterType.RelatedId] = it.toString()
                            }
                            tryAdd(releaseData.priceType?.name, D2MarketFilterType.PriceType)
                            tryAdd(releaseData.platform?.name, D2MarketFilterType.PlatForm)
                            newData[D2MarketFilterType.State] = "OPEN"

                            releaseData.seasonal?.let { sea ->
                                newData[D2MarketFilterType.Seasonal] = if (sea) "1" else "0"
                            }

                            releaseData.hardcore?.let { he ->
                                newData[D2MarketFilterType.Hardcore] = if (he) "1" else "0"
                            }

                            this.filterData = newData
                            this.updateRightNavigationItems()
                        },
                    )
                )
            }
        }
        return arrayOf(left)
    }

    /**
     * Does nothing unless the host is a TMBaseActivity, since only that type carries navigation
     * items.
     */
    fun updateRightNavigationItems() {
        val activity = this.activity
        if (activity is TMBaseActivity) {
            val items = this.perferedRightNavigationItems()
            activity.rightNavigationItems = items
        }
    }

    override fun preferredLeftNavigationItems(): Array<TMBaseActivity.TMNavigationItem> {
        val application = D2Application.shared
        val resources = application?.resources ?: return emptyArray()
        // The avatar item opens the user's own market records when logged in, or a login prompt
        // otherwise.
        val left = TMBaseActivity.TMNavigationItem(
            ResourcesCompat.getDrawable(resources, R.drawable.ava, null),
            Color.parseColor(DXUIParameterHelper.shared.buttonColor)
        ) {
            val context = this.context ?: return@TMNavigationItem
            if (TMAccountDataUtils.getLocalUserInfo() != null) {
                val intent = Intent(context, D2MyMarketActivity::class.java)
                this.startActivity(intent)
            } else {
                DXLoginUtils.showLoginTipDialog(context, null)
            }
        }

        // Despite the name, this holds the button colour for the publish item.
        val forgotPWDText = DXUIParameterHelper.shared.buttonColor.tm_toColor()
        // The publish item draws releaseButton at 42 by 22 dp in place of an icon.
        val addBtn = TMBaseActivity.TMNavigationItem(
            null, forgotPWDText, {
                this.onAddMarketClick()
            }, customButton = releaseButton, customWidthDP = 42.0f, customHeightDP = 22.0f
        )
        return arrayOf(left, addBtn)
    }

    /**
     * Publishing passes three gates in order: login, then battle tag and nickname, then the choice
     * of item type.
     */
    private fun onAddMarketClick() {
        val context = this.context ?: return
        val tmToken = TMAccountDataUtils.getLocalUserInfo()
        if (tmToken == null) {
            DXLoginUtils.showLoginTipDialog(context, null)
            return
        } else if (tmToken.battleTag.isNullOrBlank() || tmToken.nickName.isNullOrBlank()) {
            // Confirming opens the profile screen through profileLaunch, whose result refreshes
            // the stored user info for the next attempt.
            TMUIUtils.showCommonTipDialog(context,
                "提示",
                "登记物品需要设置战网和昵称，是否去设置？",
                confirmBlock = {
                    profileLaunch?.launch(
                        Intent(context, TMMyProfileActivity::class.java)
                    )
                })
            return
        }

        // Offers one sheet row per main type valid for the current game mode; the chosen type is
        // passed to the release screen.
        val sheetItems = D2MarketItemMainType.valuesByGameMode().map {
            TMAlertSheetDialog.Item(
                it.localizedString(), it.color()
            ) {
                // Choosing a row does nothing if the launcher is missing or the host is not a
                // TMBaseActivity.
                val launcher = this.releaseLauncher ?: return@Item
                val activity = this.activity
                if (activity is TMBaseActivity) {
                    D2MarketRecordReleaseActivity.launch(
                        launcher,
                        activity,
                        it
                    )
                }
            }
        }
        // The first three colours are passed in positional order to TMAlertSheetDialog.Config, and
        // the title row uses the same light colour as the third.
        val config = TMAlertSheetDialog.Config(
            Color.parseColor("#232323"),
            DXUIParameterHelper.shared.backgroundColorNormal.tm_toColor(),
            Color.parseColor("#ECE0C8"),
            titleItem = TMAlertSheetDialog.Item(
                "请选择发布物品的类型",
                Color.parseColor("#ECE0C8")
            )
        )
        TMAlertSheetDialog.show(
            this, sheetItems.toTypedArray(), config
        )
    }
}
