/*
 * Builds a form for entering one market trade listing, shown as a single-column list whose rows
 * depend on the choices already made, and submits it. Every choice lives in releaseData;
 * displayCells derives the row list from it, and that list drives item count, view types, binding
 * and validation, so each change followed by reloadData re-derives the rows. Row taps open alert
 * sheets, a two-level picker or item list activities, and the selection handlers are separate
 * callback classes that receive this fragment. The title bar buttons either hand releaseData to
 * the Config dismiss block or run handleReleaseClick, which validates, needs the userInfo loaded
 * on each resume, and submits through D2MarketDataUtils. Photos arrive through result launchers
 * registered in onCreate and are decoded off the main thread.
 */
package com.velvotec.d2helper.mainbusiness.community.view.market

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.Html
import android.text.Spanned
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.RecyclerView

import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectChangeListener
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.velvotec.d2helper.DXUIParameterHelper
import com.velvotec.d2helper.R
import com.velvotec.d2helper.tm_toColor
import com.velvotec.d2helper.mainbusiness.community.model.market.D2MarketCurrencyType
import com.velvotec.d2helper.mainbusiness.community.model.market.D2MarketDataUtils
import com.velvotec.d2helper.mainbusiness.community.model.market.D2MarketItemMainType
import com.velvotec.d2helper.mainbusiness.community.model.market.D2MarketPlatform
import com.velvotec.d2helper.mainbusiness.community.model.market.D2MarketReleaseData
import com.velvotec.d2helper.mainbusiness.community.model.market.D2MarketReleaseTabItem
import com.velvotec.d2helper.mainbusiness.community.view.my.D2MyMarketActivity
import com.velvotec.d2helper.mainbusiness.item.view.D2ItemListActivity
import com.velvotec.d2helper.mainbusiness.item.view.D2RuneListActivity
import com.velvotec.d2helper.mainbusiness.model.ItemEntity
import com.velvotec.d2helper.mainbusiness.model.RunewordsEntity
import com.velvotec.d2helper.mainbusiness.runewords.view.D2RWsListActivity
import com.velvotec.d2helper.mainbusiness.ugc.DXLoginUtils
import com.velvotec.d2helper.utils.D2VersionUtils
import com.velvotec.tmuikit.activity.TMBaseActivity
import com.velvotec.tmuikit.fragment.TMAlertSheetDialog
import com.velvotec.tmuikit.fragment.TMECollectionDelegate
import com.velvotec.tmuikit.fragment.TMECollectionFragment
import com.velvotec.tmuikit.fragment.TMImagePreviewDialog
import com.velvotec.tmuikit.fragment.TMIndexPath
import com.velvotec.tmuikit.fragment.TMLoadingDialog
import com.velvotec.tmuikit.util.TMUIUtils
import com.velvotec.tmutils.account.TMAccountDataUtils
import com.velvotec.tmutils.account.UserInfo
import com.velvotec.tmutils.utils.TMMediaUtils

import java.io.ByteArrayOutputStream
import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 物品交易登记
 */
open class D2MarketRecordReleaseFragment(
        mainType: D2MarketItemMainType? = null,
        private val id: Int? = null,
        internal var imageName: String? = null,
        private val config: Config? = null
): TMECollectionFragment(), TMECollectionDelegate {

    /**
     * Optional presentation and behaviour overrides; every field is nullable and a null falls back
     * to the fragment's own default, e.g. a null navigationTitle keeps the built-in title.
     * filteredItems removes rows from both display and validation, enableDefaultBoolean set to
     * false leaves seasonal, hardcore and platform unset, and customWillDismissBlock, when
     * present, replaces the release flow on the right button.
     */
    class Config(
            val leftText: String? = null,
            val leftColor: Int? = null,
            val rightText: String? = null,
            val rightColor: Int? = null,
            val navigationTitle: String? = null,
            val filteredItems: Set<D2MarketReleaseTabItem>? = null,
            val showNecessaryTip: Boolean? = null,
            val customDefaultTipText: String? = null,
            val enableDefaultBoolean: Boolean? = null,
            val customWillDismissBlock:((quit: Boolean, data: D2MarketReleaseData) -> Unit)? = null
    )

    /**
     * Recomputed on every access from releaseData and config, so itemCount, getItemViewType,
     * onBindingViewHolder and checkReleaseDataValid always see the same list for the current
     * choices. Example: a main type with sub types and a related item, no image, and a price type
     * with a related item gives MainType, SubType, RelatedItem, PriceType, PriceRelatedItem,
     * PriceCount plus the six fixed rows, 12 in all; with none of the optional rows it is 9.
     */
    internal val displayCells: Array<D2MarketReleaseTabItem>
        get() {
            val itemList = arrayListOf(D2MarketReleaseTabItem.MainType)
            /**
             * Sub type, related item and image rows appear only once a main type is chosen; with
             * mainType null each check compares null to true and fails.
             */
            if (releaseData.mainType?.supportedSubTypes()?.isNotEmpty() == true) {
                itemList.add(D2MarketReleaseTabItem.SubType)
            }
            if (releaseData.mainType?.supportRelatedItem() == true) {
                itemList.add(D2MarketReleaseTabItem.RelatedItem)
            }

            if (releaseData.mainType?.supportImage() == true) {
                itemList.add(D2MarketReleaseTabItem.Image)
            }
            /**
             * PriceType and PriceCount always follow the main item rows; PriceRelatedItem sits
             * between them only for a currency type that supports a related item.
             */
            itemList.add(D2MarketReleaseTabItem.PriceType)
            if (releaseData.priceType?.supportRelatedItem() == true) {
                itemList.add(D2MarketReleaseTabItem.PriceRelatedItem)
            }
            itemList.add(D2MarketReleaseTabItem.PriceCount)
            /**
             * These six rows are appended for every main type, so the list never has fewer than 9
             * rows before filtering.
             */
            itemList.addAll(listOf(
                    D2MarketReleaseTabItem.Desc,
                    D2MarketReleaseTabItem.Platform,
                    D2MarketReleaseTabItem.RoomName,
                    D2MarketReleaseTabItem.RoomPsd,
                    D2MarketReleaseTabItem.Seasonal,
                    D2MarketReleaseTabItem.Hardcore
            ))
            // filter if needed
            config?.filteredItems?.let { filtered ->
                return itemList.filter { !filtered.contains(it) }.toTypedArray()
            }
            return itemList.toTypedArray()
        }

    /**
     * Looked up on each access from the fragment's current view, so it is null before onCreateView
     * returns and after the view is destroyed; the safe calls then do nothing.
     */
    private val leftTextView: TextView?
        get() {
            return view?.findViewById(R.id.market_release_left_btn)
        }

    private val rightTextView: TextView?
        get() {
            return view?.findViewById(R.id.market_release_right_btn)
        }

    /**
     * Filled asynchronously by reloadLocalUserInfo on every resume; until that callback runs it
     * stays null and handleReleaseClick shows the login prompt instead of submitting.
     */
    private var userInfo: UserInfo? = null

    /**
     * The single store for every form value; row handlers and callbacks write into it and then
     * call reloadData so the visible rows and texts follow.
     */
    var releaseData = D2MarketReleaseData()
    /**
     * Kept as a field so the sub type picker's change listener, created before the picker is
     * built, can reach the built picker and swap its second column.
     */
    private var pickerView: OptionsPickerView<String>? = null

    /**
     * Set when the camera is launched and read back in the camera result, because that result is
     * handled through this stored Uri and never reads the returned intent.
     */
    private var tmpCameraPhotoUri: Uri? = null
    var cameraActivityLauncher: ActivityResultLauncher<Intent>? = null

    var albumActivityLauncher: ActivityResultLauncher<Intent>? = null

    var permissionLauncher: ActivityResultLauncher<String>? = null

    /**
     * Runs once at construction, before any view exists, so the first bind already shows these
     * values.
     */
    init {
        releaseData.mainType = mainType
        // Only an explicit false takes this branch: seasonal and hardcore become null so their
        // rows show the prompt, and platform is left as D2MarketReleaseData sets it. A null config
        // or a null flag goes to the else branch and preselects PC.
        if (config?.enableDefaultBoolean == false) {
            releaseData.seasonal = null
            releaseData.hardcore = null
        } else {
            releaseData.platform = D2MarketPlatform.PC
        }
    }

    /**
     * Called from onViewCreated, since the two buttons are looked up in the view that onCreateView
     * has just returned.
     */
    private fun configureTitleBarItem() {
        (activity as? TMBaseActivity)?.setTitle(config?.navigationTitle ?: "物品登记")

        leftTextView?.text = config?.leftText ?: "取消"
        leftTextView?.setTextColor(config?.leftColor ?: Color.parseColor("#ECE0C8"))
        rightTextView?.text = config?.rightText ?: "发布"
        rightTextView?.setTextColor(config?.rightColor ?: DXUIParameterHelper.shared.normalRedColor.tm_toColor())

        // The left button reports quit = true with the current data to the dismiss block, if any,
        // and always closes the host activity.
        leftTextView?.setOnClickListener {
            config?.customWillDismissBlock?.invoke(true, releaseData)
            activity?.finish()
        }
        // With a dismiss block the right button reports quit = false and closes without validating
        // or submitting; only without one does it run the full release flow.
        rightTextView?.setOnClickListener {
            config?.customWillDismissBlock?.apply {
                this(false, releaseData)
                activity?.finish()
            } ?: kotlin.run {
                handleReleaseClick(ConfigureTitleBarItemCallback(this@D2MarketRecordReleaseFragment))
            }
        }
    }

    /**
     * The callback also reloads the list, so rows are redrawn after every resume once the stored
     * account is read.
     */
    private fun reloadLocalUserInfo() {
        TMAccountDataUtils.getLocalUserInfoAsync {
            userInfo = it
            reloadData()
        }
    }

    /**
     * Checks only rows present in displayCells, so a row removed by Config.filteredItems is never
     * required. RoomName, RoomPsd, Seasonal and Hardcore fall into the else branch and are
     * optional, and the first missing value returns false.
     */
    private fun checkReleaseDataValid(): Boolean {
        displayCells.forEach { item ->
            when (item) {
                D2MarketReleaseTabItem.MainType -> if (releaseData.mainType == null) return false
                D2MarketReleaseTabItem.SubType -> if (releaseData.subType == null) return false
                D2MarketReleaseTabItem.RelatedItem-> if (releaseData.relatedItem == null) return false
                D2MarketReleaseTabItem.PriceType-> if (releaseData.priceType == null) return false
                D2MarketReleaseTabItem.PriceRelatedItem-> if (releaseData.priceRelatedItem == null) return false
                D2MarketReleaseTabItem.PriceCount-> if (releaseData.priceCount == null) return false
                // The description is required only when the main type has no related item; e.g. a
                // type whose supportRelatedItem() is true may leave desc null, while any other
                // type may not.
                D2MarketReleaseTabItem.Desc-> if (releaseData.mainType?.supportRelatedItem() != true && releaseData.desc == null) return false
                D2MarketReleaseTabItem.Platform-> if (releaseData.platform == null) return false
                D2MarketReleaseTabItem.Image-> if (releaseData.image == null) return false
                else -> {}
            }
        }
        return true
    }

    /**
     * Shows a tip whose button opens the user's own market list, so old listings can be closed
     * before a new one is added; with no attached context it does nothing.
     */
    internal fun showCountMaxTips() {
        val context = context ?: return
        TMUIUtils.showCommonTipDialog(
                context,
                "提示",
                "在售数量太多啦，请将已完成的交易标记为“完成”或将失效的交易标记为“下架”或“删除。",
                "去管理") {
            startActivity(Intent(context, D2MyMarketActivity::class.java))
        }
    }

    /**
     * The fragment's layout wraps the collection: the list view built by the base class is added
     * into market_release_list, so the title buttons and the list share one root.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment; the collection's own view goes in its list container
        return inflater.inflate(R.layout.market_release, container, false).also {
            it.findViewById<ViewGroup>(R.id.market_release_list).addView(super.onCreateView(inflater, it as ViewGroup, savedInstanceState))
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Must run after super.onViewCreated and after the root is returned, because the button
        // getters read the fragment's view.
        configureTitleBarItem()
        view.setBackgroundColor(DXUIParameterHelper.shared.backgroundColorNormal.tm_toColor())
    }

    /**
     * registerForActivityResult has to be called before the fragment reaches STARTED, which is why
     * all three launchers are created here and not when a row is tapped.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The result itself is ignored; if a camera launch stored a Uri, the photo written there
        // is decoded.
        cameraActivityLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { _: ActivityResult? ->
            tmpCameraPhotoUri?.let { uri ->
                scaleFetchedImage(uri)
            }
        }
        // The album result carries the picked image's Uri in its intent data; a cancelled pick has
        // no data and nothing happens.
        albumActivityLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult? ->
            result?.data?.data?.let { uri ->
                scaleFetchedImage(uri)
            }
        }
        // The camera is launched once the permission request has returned
        permissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) {
            // Nothing launches if the launcher or the activity is missing. The authority passed on
            // is the package name plus ".fileProvider", e.g. package a.b gives a.b.fileProvider,
            // and the returned Uri is kept for the camera result.
            cameraActivityLauncher?.let { launcher ->
                activity?.let { ac ->
                    val fileProviderName = ac.packageName + ".fileProvider"
                    tmpCameraPhotoUri = TMMediaUtils.launcherCamera(launcher, ac, fileProviderName)
                }
            }
        }
    }

    /**
     * Reloading here means a login done in another screen is picked up when the user returns to
     * this form.
     */
    override fun onResume() {
        super.onResume()
        reloadLocalUserInfo()
    }

    /**
     * Clears both the decoded image and its stored name together so a submitted record does not
     * keep the old image name; the close button in the image cell does the same and also reloads.
     */
    private fun handleImageCloseClick() {
        releaseData.image = null
        imageName = null
    }

    /**
     * complete is called at most once after the context check; a successful release calls it when
     * the user confirms the review tip. If the context is gone it returns without calling complete.
     */
    open fun handleReleaseClick(complete: (Boolean) -> Unit) {
        // Checks run in order: required rows first, then login, and only then is the loading
        // dialog shown, so no dialog is left open when either check fails.
        val context = context ?: return
        if (!checkReleaseDataValid()) {
            Toast.makeText(context, "缺少必填项目，请补充后重试", Toast.LENGTH_SHORT).show()
            complete(false)
            return
        }
        val userInfo = userInfo ?: run {
            DXLoginUtils.showLoginTipDialog(context, "登录过期，请重新登录")
            complete(false)
            return
        }
        // The loading dialog is shown before the request; the success and error callbacks receive
        // complete and the context, and the error callback also receives this fragment.
        TMLoadingDialog.show(this, null)
        // id and imageName come from the constructor and the image cell, and the game mode is read
        // at submit time, not when the fragment is created.
        D2MarketDataUtils.insertOrUpdateReleaseRecord(id, D2VersionUtils.getGameMode(), imageName, releaseData, userInfo,
            HandleReleaseClickSuccessCallback(context, complete), HandleReleaseClickErrorCallback(complete, this, context))
    }

    /**
     * One section only, so indexPath.item is used directly as an index into displayCells.
     */
    override fun numberOfSection() = 1

    override fun itemCount(section: Int): Int {
        // The count follows displayCells, so it changes right after choices that add or remove
        // rows, such as setting the main or price type.
        return displayCells.size
    }

    override val enableHeaderView: Boolean
        get() {
        return false
    }

    override val enableRefresh: Boolean
        get() {
        return false
    }

    override fun onRefreshing() {

    }

    /**
     * The Image row uses view type 2 and every other row uses 1; an index past the list end gives
     * null and so also 1.
     */
    override fun getItemViewType(indexPath: TMIndexPath): Int {
        val row = displayCells.getOrNull(indexPath.item)
        if (row == D2MarketReleaseTabItem.Image) {
            return 2
        } else {
            return 1
        }
    }

    override val spanCount: Int
        get() {
        return 1
    }

    /**
     * The view type picks the layout and holder class; onBindingViewHolder relies on this pairing
     * through its is checks.
     */
    override fun onCreatingViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == 2) {
            val cell = LayoutInflater.from(context).inflate(R.layout.market_release_image_cell, parent, false)
            return D2MarketRecordImageReleaseCell(cell)
        } else {
            val cell = LayoutInflater.from(context).inflate(R.layout.market_release_normal_cell, parent, false)
            return D2MarketRecordNormalReleaseCell(cell)
        }
    }

    /**
     * Each early return leaves the holder as it was: an index out of range, no context, or a host
     * that is not a TMBaseActivity, which is needed for addGlobalValue.
     */
    override fun onBindingViewHolder(holder: RecyclerView.ViewHolder, indexPath: TMIndexPath, realPosition: Int) {
        val row = displayCells.getOrNull(indexPath.item) ?: return
        val ctx = context ?: return
        val act = activity as? TMBaseActivity ?: return
        // The required mark defaults to shown; Desc, Seasonal and Hardcore compute their own value
        // below, and RoomName and RoomPsd never show it.
        val showNecessaryTip = config?.showNecessaryTip ?: true
        if (holder is D2MarketRecordNormalReleaseCell) {
            when(row) {
                // The text colour follows the chosen main type's own colour, grey while unset. The
                // sheet lists the main types for the current game mode, each handed to
                // SelectMainTypeCallback with this fragment; the local config inside the lambda is
                // the sheet's style, not the fragment's Config.
                D2MarketReleaseTabItem.MainType -> {
                    holder.titleTextView?.text = mainHtml(showNecessaryTip, row.localizedString())
                    holder.contentTextView?.text = releaseData.mainType?.localizedString() ?: config?.customDefaultTipText ?: "请选择"
                    holder.contentTextView?.setTextColor(releaseData.mainType?.color() ?: Color.GRAY)
                    holder.clickBlock = {
                        val items = D2MarketItemMainType.valuesByGameMode().map { mainType ->
                            TMAlertSheetDialog.Item(mainType.localizedString(), mainType.color(), SelectMainTypeCallback(mainType, this@D2MarketRecordReleaseFragment))
                        }
                        val config = TMAlertSheetDialog.Config(
                                Color.parseColor("#232323"),
                                DXUIParameterHelper.shared.backgroundColorNormal.tm_toColor(),
                                Color.parseColor("#ECE0C8"),
                                TMAlertSheetDialog.Item("请选择发布物品的类型", Color.parseColor("#ECE0C8"))
                        )
                        TMAlertSheetDialog.show(this, items.toTypedArray(), config)
                    }
                }
                // Tapping before a main type is chosen only shows a toast, since sub types come
                // from the main type.
                D2MarketReleaseTabItem.SubType -> {
                    holder.titleTextView?.text = mainHtml(showNecessaryTip, row.localizedString())
                    holder.contentTextView?.text = releaseData.subType?.localizedString() ?: config?.customDefaultTipText ?: "请选择"
                    holder.contentTextView?.setTextColor(if (releaseData.subType == null) Color.GRAY else Color.WHITE)
                    holder.clickBlock = {
                        val mainType = releaseData.mainType
                        if (mainType == null) {
                            Toast.makeText(ctx, "请先设置主分类", Toast.LENGTH_SHORT).show()
                        } else {
                            // supportedSubTypes is a list of pairs of group and entries; the
                            // picker's first column holds the group names and the second column
                            // starts with the first group's entries.
                            val subTypes = mainType.supportedSubTypes()
                            val groups = subTypes.map { it.first }
                            val firstGroupEntryNames = subTypes.firstOrNull()?.second?.map { it.localizedString() } ?: listOf()
                            val groupNames = groups.map { it.localizedString() }
                            // A confirmed choice indexes group then entry, e.g. options1 = 1 and
                            // options2 = 0 pick the first entry of the second group. The related
                            // item is cleared because it was chosen against the old sub type.
                            val view = OptionsPickerBuilder(ctx, OnOptionsSelectListener { options1, options2, _, _ ->
                                subTypes.getOrNull(options1)?.second?.getOrNull(options2)?.let {
                                    releaseData.subType = it
                                    releaseData.relatedItem = null
                                    reloadData()
                                }
                            })
                                    .setOptionsSelectChangeListener(OnOptionsSelectChangeListener { options1, options2, options3 ->
                                        val subTypeStrs = subTypes.getOrNull(options1)?.second?.map { it.localizedString() } ?: listOf()
                                        // When the first column changes, the second column is
                                        // refilled with that group's entries and the current
                                        // indices are reapplied so the wheel does not jump.
                                        pickerView?.setNPicker(groupNames, subTypeStrs, null)
                                        pickerView?.setSelectOptions(options1, options2, options3)
                                    })
                                    .setSubmitColor(DXUIParameterHelper.shared.normalRedColor.tm_toColor())
                                    .setCancelColor(DXUIParameterHelper.shared.backgroundColorNormal.tm_toColor())
                                    .build<String>()
                            // The first call fills the columns before show; pickerView is assigned
                            // after, so the change listener only uses it once the picker is on
                            // screen.
                            view.setNPicker(groupNames, firstGroupEntryNames, null)
                            view.show()
                            pickerView = view
                        }
                    }
                }
                // Shows the first value of the chosen pair, grey while unset and otherwise in the
                // main type's colour, white if none.
                D2MarketReleaseTabItem.RelatedItem -> {
                    holder.titleTextView?.text = mainHtml(showNecessaryTip, row.localizedString())
                    holder.contentTextView?.text = releaseData.relatedItem?.first ?: config?.customDefaultTipText ?: "请选择"
                    holder.contentTextView?.setTextColor(if (releaseData.relatedItem == null) Color.GRAY else releaseData.mainType?.color() ?: Color.WHITE)
                    holder.clickBlock = {
                        val mainType = releaseData.mainType
                        if (mainType == null) {
                            Toast.makeText(ctx, "请先设置主分类", Toast.LENGTH_SHORT).show()
                        } else {
                            // Each main type opens its own list screen. The selection callback is
                            // registered on the host activity through addGlobalValue, and the
                            // value that returns is passed in the intent under the same key.
                            when(mainType) {
                                D2MarketItemMainType.Runewords -> {
                                    val intent = Intent(ctx, D2RWsListActivity::class.java)
                                    // D2RWsListActivity calls back with (RunewordsEntity, Array<ItemEntity>, Activity)
                                    val customSelectedBlk: (RunewordsEntity, Array<ItemEntity>, Activity) -> Unit = RunewordSelectedBlock(this@D2MarketRecordReleaseFragment)
                                    intent.putExtra("customSelectedBlk", act.addGlobalValue("customSelectedBlk", customSelectedBlk))
                                    startActivity(intent)
                                }
                                // Runes use the rune list with ItemWithInfoSelectedBlock; gems,
                                // potions, tokens and keys use the item list filtered by a fixed
                                // subclass and ItemSelectedBlock1.
                                D2MarketItemMainType.Rune -> {
                                    val intent = Intent(ctx, D2RuneListActivity::class.java)
                                    intent.putExtra("title", "请选择...")
                                    val customSelectedBlk: (ItemEntity, Activity) -> Unit = ItemWithInfoSelectedBlock(this@D2MarketRecordReleaseFragment)
                                    intent.putExtra("customSelectedBlk", act.addGlobalValue("customSelectedBlk", customSelectedBlk))
                                    startActivity(intent)
                                }
                                D2MarketItemMainType.Gem -> {
                                    val intent = Intent(ctx, D2ItemListActivity::class.java)
                                    intent.putExtra("fetchMethod", "subclass")
                                    intent.putExtra("fetchValue", "gems")
                                    intent.putExtra("title", "请选择...")
                                    val customSelectedBlk: (ItemEntity, Activity) -> Unit = ItemSelectedBlock1(this@D2MarketRecordReleaseFragment)
                                    intent.putExtra("customSelectedBlk", act.addGlobalValue("customSelectedBlk", customSelectedBlk))
                                    startActivity(intent)
                                }
                                D2MarketItemMainType.Potion -> {
                                    val intent = Intent(ctx, D2ItemListActivity::class.java)
                                    intent.putExtra("fetchMethod", "subclass")
                                    intent.putExtra("fetchValue", "potions")
                                    intent.putExtra("title", "请选择...")
                                    val customSelectedBlk: (ItemEntity, Activity) -> Unit = ItemSelectedBlock1(this@D2MarketRecordReleaseFragment)
                                    intent.putExtra("customSelectedBlk", act.addGlobalValue("customSelectedBlk", customSelectedBlk))
                                    startActivity(intent)
                                }
                                D2MarketItemMainType.Token -> {
                                    val intent = Intent(ctx, D2ItemListActivity::class.java)
                                    intent.putExtra("fetchMethod", "subclass")
                                    intent.putExtra("fetchValue", "tokens")
                                    intent.putExtra("title", "请选择...")
                                    val customSelectedBlk: (ItemEntity, Activity) -> Unit = ItemSelectedBlock1(this@D2MarketRecordReleaseFragment)
                                    intent.putExtra("customSelectedBlk", act.addGlobalValue("customSelectedBlk", customSelectedBlk))
                                    startActivity(intent)
                                }
                                D2MarketItemMainType.Key -> {
                                    val intent = Intent(ctx, D2ItemListActivity::class.java)
                                    intent.putExtra("fetchMethod", "subclass")
                                    intent.putExtra("fetchValue", "keys")
                                    intent.putExtra("title", "请选择...")
                                    val customSelectedBlk: (ItemEntity, Activity) -> Unit = ItemSelectedBlock1(this@D2MarketRecordReleaseFragment)
                                    intent.putExtra("customSelectedBlk", act.addGlobalValue("customSelectedBlk", customSelectedBlk))
                                    startActivity(intent)
                                }
                                else -> {
                                    // Every other main type lists items of the chosen sub type, so
                                    // a sub type must be set first.
                                    val item = releaseData.subType
                                    if (item == null) {
                                        Toast.makeText(ctx, "请先设置次分类", Toast.LENGTH_SHORT).show()
                                    } else {
                                        val intent = Intent(ctx, D2ItemListActivity::class.java)
                                        intent.putExtra("fetchMethod", "subclass")
                                        // Locale.US keeps the lowercasing the same on every device
                                        // locale; e.g. a raw value "Helm" becomes "helm".
                                        intent.putExtra("fetchValue", item.rawValue.lowercase(Locale.US))
                                        intent.putExtra("title", "请选择...")
                                        // Unique, Set and Ground pass a colour name to the list
                                        // screen; other types pass null.
                                        intent.putExtra("color", when(mainType) {
                                            D2MarketItemMainType.Unique -> "dark"
                                            D2MarketItemMainType.Set -> "green"
                                            D2MarketItemMainType.Ground -> "white"
                                            else -> null
                                        })
                                        val customSelectedBlk: (ItemEntity, Activity) -> Unit = ItemSelectedBlock1(this@D2MarketRecordReleaseFragment)
                                        intent.putExtra("customSelectedBlk", act.addGlobalValue("customSelectedBlk", customSelectedBlk))
                                        startActivity(intent)
                                    }
                                }
                            }
                        }
                    }
                }
                // Every currency type is offered; the choice goes to CurrencyTypeSelectedAction
                // with this fragment, and the later rebuild decides whether PriceRelatedItem
                // appears.
                D2MarketReleaseTabItem.PriceType -> {
                    holder.titleTextView?.text = mainHtml(showNecessaryTip, row.localizedString())
                    holder.contentTextView?.text = releaseData.priceType?.localizedString() ?: config?.customDefaultTipText ?: "请选择"
                    holder.contentTextView?.setTextColor(if (releaseData.priceType == null) Color.GRAY else Color.WHITE)
                    holder.clickBlock = {
                        val items = D2MarketCurrencyType.values().map { priceType ->
                            TMAlertSheetDialog.Item(priceType.localizedString(), null, CurrencyTypeSelectedAction(this@D2MarketRecordReleaseFragment, priceType))
                        }
                        TMAlertSheetDialog.show(this, items.toTypedArray())
                    }
                }
                D2MarketReleaseTabItem.PriceRelatedItem -> {
                    holder.titleTextView?.text = mainHtml(showNecessaryTip, row.localizedString())
                    holder.contentTextView?.text = releaseData.priceRelatedItem?.first ?: config?.customDefaultTipText ?: "请选择"
                    holder.contentTextView?.setTextColor(if (releaseData.priceRelatedItem == null) Color.GRAY else Color.WHITE)
                    // Only RUNE and GEM open a list here; for any other price type a tap does
                    // nothing.
                    holder.clickBlock = {
                        if (releaseData.priceType == D2MarketCurrencyType.RUNE) {
                            val intent = Intent(ctx, D2RuneListActivity::class.java)
                            intent.putExtra("title", "请选择...")
                            val customSelectedBlk: (ItemEntity, Activity) -> Unit = PriceItemWithInfoSelectedBlock(this@D2MarketRecordReleaseFragment)
                            intent.putExtra("customSelectedBlk", act.addGlobalValue("customSelectedBlk", customSelectedBlk))
                            startActivity(intent)
                        } else if (releaseData.priceType == D2MarketCurrencyType.GEM) {
                            val intent = Intent(ctx, D2ItemListActivity::class.java)
                            intent.putExtra("fetchMethod", "subclass")
                            intent.putExtra("fetchValue", "gems")
                            intent.putExtra("title", "请选择...")
                            val customSelectedBlk: (ItemEntity, Activity) -> Unit = PriceItemSelectedBlock(this@D2MarketRecordReleaseFragment)
                            intent.putExtra("customSelectedBlk", act.addGlobalValue("customSelectedBlk", customSelectedBlk))
                            startActivity(intent)
                        }
                    }
                }
                // The prompt ignores customDefaultTipText, unlike most rows; input goes through
                // PriceCountInputAction.
                D2MarketReleaseTabItem.PriceCount -> {
                    holder.titleTextView?.text = mainHtml(showNecessaryTip, row.localizedString())
                    holder.contentTextView?.text = releaseData.priceCount?.let { "${it}" } ?: "请输入"
                    holder.contentTextView?.setTextColor(if (releaseData.priceCount == null) Color.GRAY else Color.WHITE)
                    holder.clickBlock = PriceCountInputAction(ctx, this@D2MarketRecordReleaseFragment)
                }
                D2MarketReleaseTabItem.Desc -> {
                    // With no configured value the mark follows the same rule as
                    // checkReleaseDataValid, so it shows exactly when the description is required.
                    val showNecessaryTip = config?.showNecessaryTip ?: !(releaseData.mainType?.supportRelatedItem() == true)
                    holder.titleTextView?.text = mainHtml(showNecessaryTip, row.localizedString())
                    holder.contentTextView?.text = releaseData.desc ?: config?.customDefaultTipText ?: "请输入"
                    holder.contentTextView?.setTextColor(if (releaseData.desc == null) Color.GRAY else Color.WHITE)
                    holder.clickBlock = DescInputAction(ctx, this@D2MarketRecordReleaseFragment)
                }
                D2MarketReleaseTabItem.Platform -> {
                    holder.titleTextView?.text = mainHtml(showNecessaryTip, row.localizedString())
                    // A set platform shows its enum name; the "PC" fallback is reached only if the
                    // platform reads null on the second access.
                    holder.contentTextView?.text = if (releaseData.platform == null) config?.customDefaultTipText ?: "请选择" else releaseData.platform?.name ?: "PC"
                    holder.contentTextView?.setTextColor(if (releaseData.platform == null) Color.GRAY else Color.WHITE)
                    holder.clickBlock = {
                        val items = D2MarketPlatform.values().map { platform ->
                            TMAlertSheetDialog.Item(platform.name, null, PlatformSelectAction(this@D2MarketRecordReleaseFragment, platform))
                        }
                        TMAlertSheetDialog.show(this, items.toTypedArray())
                    }
                }
                // Seasonal and Hardcore are three-state: null shows the prompt in grey, true and
                // false show yes or no. Each choice goes to its own callback class.
                D2MarketReleaseTabItem.Seasonal -> {
                    val showNecessaryTip = config?.showNecessaryTip ?: true
                    holder.titleTextView?.text = mainHtml(showNecessaryTip, row.localizedString())
                    holder.contentTextView?.text = releaseData.seasonal?.let {
                        if (it == true) {
                            "是"
                        } else {
                            "否"
                        }
                    } ?: config?.customDefaultTipText ?: "请选择"
                    holder.contentTextView?.setTextColor(if (releaseData.seasonal == null) Color.GRAY else Color.WHITE)
                    holder.clickBlock = {
                        val items = arrayOf(
                                TMAlertSheetDialog.Item("是", null, SetSeasonalTrueCallback(this@D2MarketRecordReleaseFragment)),
                                TMAlertSheetDialog.Item("否", null, SetSeasonalFalseCallback(this@D2MarketRecordReleaseFragment))
                        )
                        TMAlertSheetDialog.show(this, items)
                    }
                }
                D2MarketReleaseTabItem.Hardcore -> {
                    val showNecessaryTip = config?.showNecessaryTip ?: true
                    holder.titleTextView?.text = mainHtml(showNecessaryTip, row.localizedString())
                    holder.contentTextView?.text = releaseData.hardcore?.let {
                        if (it == true) {
                            "是"
                        } else {
                            "否"
                        }
                    } ?: config?.customDefaultTipText ?: "请选择"
                    holder.contentTextView?.setTextColor(if (releaseData.hardcore == null) Color.GRAY else Color.WHITE)
                    holder.clickBlock = {
                        val items = arrayOf(
                                TMAlertSheetDialog.Item("是", null, SetHardcoreTrueCallback(this@D2MarketRecordReleaseFragment)),
                                TMAlertSheetDialog.Item("否", null, SetHardcoreFalseCallback(this@D2MarketRecordReleaseFragment))
                        )
                        TMAlertSheetDialog.show(this, items)
                    }
                }
                // Room name and password never carry the required mark and are not checked before
                // release.
                D2MarketReleaseTabItem.RoomName -> {
                    holder.titleTextView?.text = mainHtml(false, row.localizedString())
                    holder.contentTextView?.text = releaseData.roomName ?: "请输入"
                    holder.contentTextView?.setTextColor(if (releaseData.roomName == null) Color.GRAY else Color.WHITE)
                    holder.clickBlock = RoomNameInputAction(ctx, this@D2MarketRecordReleaseFragment)
                }
                D2MarketReleaseTabItem.RoomPsd -> {
                    holder.titleTextView?.text = mainHtml(false, row.localizedString())
                    holder.contentTextView?.text = releaseData.password ?: "请输入"
                    holder.contentTextView?.setTextColor(if (releaseData.password == null) Color.GRAY else Color.WHITE)
                    holder.clickBlock = PasswordInputCallback(ctx, this@D2MarketRecordReleaseFragment)
                }
                else -> {}
            }
        } else if (holder is D2MarketRecordImageReleaseCell) {
            // The image holder gets the bitmap, or null to show an empty slot.
            holder.titleTextView?.text = mainHtml(showNecessaryTip, row.localizedString())
            holder.setImage(releaseData.image?.first)
            // The close button clears the image and its name together and reloads the list so the
            // cell redraws empty.
            holder.closeBtn?.setOnClickListener {
                releaseData.image = null
                imageName = null
                reloadData()
            }
            // With an image the tap opens a preview; without one it offers camera or album. The
            // camera route first asks for permission through RequestCameraPermissionCallback, and
            // the permission launcher then starts the camera.
            holder.clickBlock = {
                val image = releaseData.image?.first
                if (image != null) {
                    // Preview
                    TMImagePreviewDialog.show(this, null, image, null)
                } else {
                    // Show camera and album options
                    val items = arrayOf(
                            TMAlertSheetDialog.Item("拍照", null, RequestCameraPermissionCallback(this@D2MarketRecordReleaseFragment)),
                            TMAlertSheetDialog.Item("从手机相册选择", null, AlbumLauncherAction(this@D2MarketRecordReleaseFragment))
                    )
                    TMAlertSheetDialog.show(this, items)
                }
            }
        }
    }

    /**
     * Builds the row title with legacy flags (0): the label in light colour, followed by a red
     * asterisk when the field is marked required.
     */
    private fun mainHtml(showNecessaryTip: Boolean, text: String): Spanned {
        if (showNecessaryTip) {
            return Html.fromHtml("<font color='#ECE0C8'>$text</font><font color='#AE4336'>*</font>", 0)
        } else {
            return Html.fromHtml("<font color='#ECE0C8'>$text</font>", 0)
        }
    }

    override val backgroundColor: Int
        get() {
        return DXUIParameterHelper.shared.backgroundColorNormal.tm_toColor()
    }

    /**
     * HandleImageUriFetched scales the photo to 800 px (JPEG 60) and refuses one past 2 MB; it runs
     * off the main thread and dismisses the loading dialog shown here.
     */
    private fun scaleFetchedImage(uri: Uri) {
        // Without a context nothing is shown or launched.
        val resolver = context?.contentResolver ?: return
        TMLoadingDialog.show(this, null)
        // The work runs on GlobalScope outside the fragment's lifecycle, with the resolver and
        // this fragment passed in.
        GlobalScope.launch { handleImageUriFetched(resolver, uri, this@D2MarketRecordReleaseFragment) }
    }

    /**
     * Decodes the image at full size on a background coroutine, keeps both the bitmap and a JPEG
     * encoding at quality 100, and stores the pair only when both exist.
     */
    private fun handleImageUriFetched(uri: Uri) {
        context?.contentResolver?.let { resolver ->
            TMLoadingDialog.show(this, null)
            GlobalScope.launch {
                // runCatching turns any failure to open or decode the stream into null, as does a
                // null stream, so a bad Uri leaves the current image unchanged.
                val bitmap = runCatching {
                    resolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) }
                }.getOrNull()
                val data = bitmap?.let {
                    val stream = ByteArrayOutputStream()
                    it.compress(Bitmap.CompressFormat.JPEG, 100, stream)
                    stream.toByteArray()
                }
                // The dialog is dismissed and releaseData updated on the main thread, so the list
                // reload happens where views may be touched; on failure only the dialog is
                // dismissed.
                withContext(Dispatchers.Main) {
                    TMLoadingDialog.dismiss()
                    if (bitmap != null && data != null) {
                        releaseData.image = Pair(bitmap, data)
                        reloadData()
                    }
                }
            }
        }
    }
}
