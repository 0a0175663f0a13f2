/*
 * Shows a paged list of community builds fetched from the server, with a client-side hero filter,
 * keyword search, sort order tabs in a header row, pull-to-refresh and load-more on scroll.
 * syncData is the one fetch path: page 1 replaces dataArray and later pages append to it. Every
 * change then goes through reloadData, which rebuilds filtedArray from dataArray and redraws. The
 * list's item count and cell binding read only filtedArray. requestPage, usedSearchKeyword and
 * orderType together decide what the next request asks for, so the search, sort and refresh paths
 * each reset requestPage to 1 before fetching.
 */
package com.velvotec.d2helper.mainbusiness.community.view

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.Toast
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.velvotec.d2helper.D2Application
import com.velvotec.d2helper.DXUIParameterHelper
import com.velvotec.d2helper.R
import com.velvotec.d2helper.tm_toColor
import com.velvotec.d2helper.mainbusiness.community.model.D2BuildsDao
import com.velvotec.d2helper.mainbusiness.community.model.D2ComRequestUtils
import com.velvotec.d2helper.mainbusiness.community.model.D2RemoteRecBuild
import com.velvotec.d2helper.mainbusiness.community.view.build.D2BuildActivity
import com.velvotec.d2helper.mainbusiness.community.view.my.D2MyComContainerActivity
import com.velvotec.d2helper.mainbusiness.community.view.my.D2MyDataContainerActivity
import com.velvotec.d2helper.mainbusiness.ugc.DXLoginUtils
import com.velvotec.d2helper.utils.DXUserUtils
import com.velvotec.tmuikit.activity.TMBaseActivity
import com.velvotec.tmuikit.activity.TMBaseActivity.TMNavigationItem
import com.velvotec.tmuikit.activity.TMTabBarItemFragmentDelegate
import com.velvotec.tmuikit.fragment.TMAlertSheetDialog
import com.velvotec.tmuikit.fragment.TMECollectionDelegate
import com.velvotec.tmuikit.fragment.TMECollectionFragment
import com.velvotec.tmuikit.fragment.TMIndexPath
import com.velvotec.tmuikit.fragment.TMLoadingDialog
import com.velvotec.tmuikit.util.TMUIUtils
import com.velvotec.tmuikit.util.tm_renderColor
import com.velvotec.tmutils.TMLocalizedStringManager
import com.velvotec.tmutils.TMUtils
import com.velvotec.tmutils.account.TMAccountDataUtils
import java.text.DecimalFormat
import kotlin.properties.Delegates
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class D2RecBuildListFragment: TMECollectionFragment(), TMECollectionDelegate, TMTabBarItemFragmentDelegate {

    /**
     * Set after the first fetch in onResume, so later resumes keep the loaded list instead of
     * fetching page 1 again.
     */
    private var hasStarted = false
    /**
     * Time in milliseconds of the last bottom hit that started a load; onScrollToBottom uses it to
     * ignore hits less than one second apart.
     */
    private var lastHandleScrollToBottomTime: Long = 0

    /**
     * Any assignment, even of the same value, refilters and redraws the list. -1 means no hero
     * filter; any other value keeps only builds whose heroIndex equals it.
     */
    var selectedHeroIndex: Int by Delegates.observable(-1) { _, old, new ->
        reloadData()
    }

    /**
     * All rows loaded so far, pages in request order; page 1 results replace it and later pages
     * are appended.
     */
    var dataArray = ArrayList<D2RemoteRecBuild>()
    /**
     * What the list actually shows; itemCount and onBindingViewHolder read only this array, never
     * dataArray.
     */
    private var filtedArray = ArrayList<D2RemoteRecBuild>()

    /**
     * Last page loaded. Only onScrollToBottom advances it, and only after a page that added rows;
     * search, sort and refresh set it back to 1.
     */
    var requestPage = 1
    /**
     * True while a load-more request is in flight; both callbacks in onScrollToBottom clear it.
     */
    private var isLoadingMore = false
    /**
     * Sort key sent with every request; the header sets it from orderTypeKeys.
     */
    var orderType = "date"

    /**
     * Text currently typed in the search bar; it has no effect until the search button copies it
     * into usedSearchKeyword.
     */
    private var showingSearchKeyword = ""
    /**
     * Keyword sent with every request, including load-more pages, so paging continues within the
     * current search results.
     */
    var usedSearchKeyword = ""
    /**
     * Matches orderTypeValues by index: header label n shows orderTypeValues[n] and requests
     * orderTypeKeys[n].
     */
    private val orderTypeKeys: Array<String> by lazy {
        arrayOf("date", "hot", "thumbs")
    }
    private val orderTypeValues = arrayOf("最新", "热门", "高赞")

    // TMECollectionDelegate

    override fun reloadData() {
        // With no filter, filtedArray becomes the same list object as dataArray. Otherwise it is a
        // new list; for example, heroIndex values [0, 2, 0] with selectedHeroIndex 0 give two
        // rows.
        filtedArray = if (selectedHeroIndex == -1) {
            dataArray
        } else {
            ArrayList<D2RemoteRecBuild>().let { rt ->
                dataArray.forEach {
                    if (it.heroIndex == selectedHeroIndex) {
                        rt.add(it)
                    }
                }
                rt
            }
        }
        // Runs after the filter so the redraw reads the new filtedArray size.
        super.reloadData()
    }

    /**
     * Fetches one page using the current keyword and sort order. Page 1 replaces dataArray and
     * reports failure when the page is empty. Any later page is appended and reports success even
     * when it is empty, so callers compare row counts themselves.
     */
    fun syncData(page: Int, success: (() -> Unit)? = null, failure: (() -> Unit)? = null) {
        if (dataArray.isEmpty()) {
            // The full-screen loading view appears only when nothing is shown yet; refresh and
            // load-more keep the existing rows visible.
            showLoadingView(true, resources.getDrawable(R.drawable.loading_background))
        }
        GlobalScope.launch {
            val userInfo = TMAccountDataUtils.getLocalUserInfo()
            // The user info is read inside the coroutine and may be null; it is passed to the
            // request as it is.
            D2ComRequestUtils.requestBuildsList(page, userInfo, usedSearchKeyword, orderType, success = { result ->
                // Success
                if (page == 1) {
                    // An empty first page replaces the list too, but reports failure.
                    dataArray = result
                    reloadData()
                    if (result.size > 0) {
                        success?.invoke()
                    } else {
                        failure?.invoke()
                    }
                } else {
                    // Appends the page; with no hero filter, filtedArray is this same list, and
                    // reloadData refilters it anyway.
                    dataArray.addAll(result)
                    reloadData()
                    success?.invoke()
                }

                showLoadingView(false, null)

            }, failure = { // Error
                failure?.invoke()

                showLoadingView(false, null)
                if (dataArray.size == 0 && isAdded) {
                    // The error view appears only when no rows exist and the fragment is still
                    // attached; otherwise a failed request keeps the current list.
                    val text = TMLocalizedStringManager.shared().localizedString("networkError")
                    val image = resources.getDrawable(R.drawable.error)
                    // Tapping the error view repeats the same page request with the same
                    // callbacks.
                    this@D2RecBuildListFragment.showErrorView(true, image, text) {
                        syncData(page, success, failure)
                    }
                }
            })
        }
    }

    override val sidePadding: Int
        get() = TMUIUtils.DPToPX(8f)

    override val backgroundColor: Int
        get() = DXUIParameterHelper.shared.backgroundColorNormal.tm_toColor()

    override val lineSpacing: Int
        get() = TMUIUtils.DPToPX(8f)


    /**
     * Load-more throttle. For example, a hit at 5000 ms starts page 2, a hit at 5600 ms is
     * ignored, and a hit at 6100 ms goes through only if page 2 has finished.
     */
    override fun onScrollToBottom() {
        val now = System.currentTimeMillis()
        val diff = now - lastHandleScrollToBottomTime
        // Ignore repeated bottom hits within one second or while a next page is still loading
        if (diff < 1000 || isLoadingMore) {
            return
        }
        lastHandleScrollToBottomTime = now
        isLoadingMore = true

        // Later pages report success even when empty, so row counts decide the outcome. If 20 rows
        // stay 20, a toast says there is no more and requestPage stays put, so the next bottom hit
        // asks for the same page again.
        val oldCount = dataArray.size
        val newPage = requestPage + 1
        syncData(newPage, {
            isLoadingMore = false
            if (oldCount == dataArray.size) {
                Toast.makeText(context, "没有更多了", Toast.LENGTH_SHORT).show()
            } else {
                requestPage = newPage
            }
        }, { isLoadingMore = false })
    }

    override fun onScrollToTop() {
        super<TMECollectionDelegate>.onScrollToTop()
    }


    /**
     * The filter icon is tinted red while a hero filter is active, so the user can see the list is
     * filtered.
     */
    override fun perferedRightNavigationItems(): Array<TMNavigationItem> {
        return rightNavigationItems(
            if (selectedHeroIndex == -1) {
                DXUIParameterHelper.shared.buttonColor
            } else {
                DXUIParameterHelper.shared.normalRedColor
            }
        )
    }

    /**
     * Returns no items when the application instance or its resources are unavailable.
     */
    fun rightNavigationItems(color: String = DXUIParameterHelper.shared.buttonColor): Array<TMNavigationItem> {
        return D2Application.shared?.resources?.let { resources ->
            arrayOf(
                TMNavigationItem(
                    ResourcesCompat.getDrawable(resources, R.drawable.filter, null),
                    Color.parseColor(color),
                    {
                        // options1 indexes the list built below. Position 0 is the "all" entry, so
                        // subtracting 1 maps it to -1 and maps every other position to a hero
                        // index.
                        val pickerView = OptionsPickerBuilder(context) { options1, _, _, _ ->
                            selectedHeroIndex = options1 - 1
                            // The icon color depends on selectedHeroIndex, so the navigation items
                            // are rebuilt after each pick.
                            updateRightNavigationItems()
                        }
                            .setSubmitColor(DXUIParameterHelper.shared.normalRedColor.tm_toColor())
                            .setCancelColor(DXUIParameterHelper.shared.backgroundColorNormal.tm_toColor())
                            .build<Any>()
                        // One entry is put in front of heroNames, which shifts each hero's
                        // position up by one; the callback above subtracts that one again.
                        pickerView.setPicker(listOf("全部").plus(D2RemoteRecBuild.heroNames.asList()))
                        pickerView.show()
                    }))
        } ?: arrayOf()
    }

    /**
     * Does nothing if the host activity is not a TMBaseActivity.
     */
    private fun updateRightNavigationItems() {
        (activity as? TMBaseActivity)?.rightNavigationItems = perferedRightNavigationItems()
    }

    /**
     * Left side has an avatar button (login prompt, or the user's community page) and the lazily
     * built release button, which opens the post menu.
     */
    override fun preferredLeftNavigationItems(): Array<TMNavigationItem> {
        return D2Application.shared?.resources?.let { resources ->
            val avatar = TMNavigationItem(
                ResourcesCompat.getDrawable(resources, R.drawable.ava, null),
                Color.parseColor(DXUIParameterHelper.shared.buttonColor),
                {
                    context?.let {
                        val user = TMAccountDataUtils.getLocalUserInfo()
                        if (user == null) {
                            DXLoginUtils.showLoginTipDialog(it, null)
                        } else {
                            startActivity(Intent(it, D2MyComContainerActivity::class.java))
                        }
                    }
                })

            val buttonColor = DXUIParameterHelper.shared.buttonColor.tm_toColor()
            arrayOf(
                avatar,
                TMNavigationItem(
                    null,
                    buttonColor,
                    {
                        onAddBuildRecClick()
                    },
                    null,
                    releaseButton,
                    42f,
                    22f
                ))
        } ?: arrayOf()
    }

    /**
     * Built once on first use from the application's base context, and the same Button instance is
     * reused each time the left items are rebuilt.
     */
    private val releaseButton: Button by lazy {
        Button(TMUtils.application?.baseContext).apply {
            text = "投稿"
            textSize = 11f
            setBackgroundColor(DXUIParameterHelper.shared.buttonColor.tm_toColor())
            setPadding(0, 0, 0, 0)
            setTextColor(Color.parseColor(DXUIParameterHelper.shared.buttonTextColor))
            // The final background is this rounded shape with a 20 px corner radius, filled with
            // the button color.
            background = GradientDrawable().apply {
                setColor(DXUIParameterHelper.shared.buttonColor.tm_toColor())
                cornerRadius = 20f
            }
        }
    }

    /**
     * Offers two ways to post: start a new build for a chosen class, or pick an already saved
     * build.
     */
    private fun onAddBuildRecClick() {
        context?.let { context ->
            TMAlertSheetDialog.show(this, arrayOf(
                TMAlertSheetDialog.Item("新建配装投稿", null, {
                    AlertDialog.Builder(this@D2RecBuildListFragment.context, R.style.TMDialog).apply {
                        setTitle("请选择职业...")
                        // Dialog rows follow heroInfo order, so the tapped row index is passed on
                        // as heroIndex.
                        val items = D2BuildsDao.heroInfo.map { it.names.value() }.toTypedArray()
                        setItems(items) { _: DialogInterface, which: Int ->
                            if (which >= 0 && which < D2BuildsDao.heroInfo.size) {
                                val intent = Intent(context, D2BuildActivity::class.java)
                                intent.putExtra("actionType", "LocalEdit")
                                intent.putExtra("heroIndex", which)
                                startActivity(intent)
                            }
                        }
                    }.create().show()
                }),
                TMAlertSheetDialog.Item("从已保存的配装投稿", null, {
                    // Opens the saved-data screen, where posting from an existing build continues.
                    val intent = Intent(context, D2MyDataContainerActivity::class.java)
                    startActivity(intent)
                }))
            )
        }
    }


    // TMTabBarItemFragmentDelegate
    override val enableHeaderView = true
    override fun isHiddenActionBar(): Boolean = super<TMTabBarItemFragmentDelegate>.isHiddenActionBar()
    override val enableSearchBar = true
    override val enableSearchBtn = true
    override val searchPlaceHolderText = "请输入关键字搜索BD..."
    override val searchIconColor = "#808080"
    override val searchBackgroundColor
        get() = DXUIParameterHelper.shared.backgroundColorCard
    override val searchBtnColors
        get() = Pair(Color.parseColor(DXUIParameterHelper.shared.buttonTextColor), Color.parseColor(DXUIParameterHelper.shared.buttonColor))

    /**
     * Only stores the text; nothing is fetched until the search button is pressed.
     */
    override fun onSearchTextChanged(text: String) {
        showingSearchKeyword = text ?: ""
    }

    /**
     * Search requires a logged-in user; without one, only the login tip is shown.
     */
    override fun onSearchBtnClick() {
        val user = TMAccountDataUtils.getLocalUserInfo()
        context?.let { context ->
            if (user == null) {
                DXLoginUtils.showLoginTipDialog(context, null)
            } else {

                // Surrounding spaces are trimmed before the keyword is sent with this and every
                // following request.
                usedSearchKeyword = showingSearchKeyword.trim()
                TMLoadingDialog.show(this, "search")

                // A search always restarts at page 1 and replaces dataArray. requestPage is
                // reset here.
                requestPage = 1
                // The loading dialog is dismissed on both outcomes, including an empty first page,
                // which counts as failure.
                syncData(1, success = {
                    TMLoadingDialog.dismiss()
                }, failure = {
                    TMLoadingDialog.dismiss()
                })
            }
        }
    }

    // RecyclerView View Data Source

    override val spanCount = 1

    override val itemSpacing: Int
        get() = super<TMECollectionDelegate>.itemSpacing
    override val verticalPadding: Int
        get() = super<TMECollectionDelegate>.verticalPadding
    override val sectionSpacing: Int
        get() = super<TMECollectionDelegate>.sectionSpacing

    override fun numberOfSection(): Int = 1

    /**
     * Counts filtered rows, so a hero filter reduces the count without any new request.
     */
    override fun itemCount(section: Int): Int {
        return filtedArray.size
    }

    /**
     * The framework passes item -1 for the header row; header rows use view type 0 and build cells
     * use view type 1.
     */
    override fun getItemViewType(indexPath: TMIndexPath): Int {
        // item -1 is the header
        return if (indexPath.item == -1) {
            0
        } else {
            1
        }
    }

    override fun onCreatingViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == 0) {
            val view = LayoutInflater.from(context).inflate(R.layout.recbuild_header, parent, false)
            D2RecBuildHeaderViewHolder(view).apply {
                label1.text = orderTypeValues[0]
                label2.text = orderTypeValues[1]
                label3.text = orderTypeValues[2]
                // Choosing a sort order clears the search keyword and the search bar, resets to
                // page 1 and fetches again. An index outside orderTypeKeys sends an empty sort
                // key.
                clickBlock = { index ->

                    showingSearchKeyword = ""
                    usedSearchKeyword = ""
                    getSearchBarEditTextView()?.setText("")

                    val key = orderTypeKeys.getOrNull(index) ?: ""
                    requestPage = 1
                    orderType = key

                    syncData(requestPage)
                }
            }
        } else {
            // Icons that never change are tinted once here, when the holder is created; per-row
            // values are set in onBindingViewHolder.
            val view = LayoutInflater.from(context).inflate(R.layout.recbuild_cell_v2, parent, false)
            D2RecBuildCellViewHolder(view).apply {
                hotIcon.setImageDrawable(TMUIUtils.getDrawable(resources, R.drawable.read)?.tm_renderColor(Color.parseColor("#d3d3d3")))
                commentIcon?.setImageDrawable(TMUIUtils.getDrawable(resources, R.drawable.comment)?.tm_renderColor(Color.parseColor("#d3d3d3")))
            }
        }
    }

    /**
     * Header rows need no binding here. A cell whose index is outside filtedArray is left unbound.
     */
    override fun onBindingViewHolder(holder: RecyclerView.ViewHolder, indexPath: TMIndexPath, realPosition: Int) {
        if (indexPath.item != -1) {
            val item = filtedArray.getOrNull(indexPath.item) ?: return
            (holder as? D2RecBuildCellViewHolder)?.let {
                it.nameLabel.text = item.name
                // With zero thumbs the label shows a text word instead of the number 0.
                it.thumbLabel.text = if (item.thumbsUp > 0) item.thumbsUp.toString() else "赞"
                if (item.isThumbsUp) {
                    val icon = TMUIUtils.getDrawable(resources, R.drawable.thumbs_up)?.tm_renderColor(DXUIParameterHelper.shared.normalRedColor.tm_toColor())
                    it.thumbIcon.setImageDrawable(icon)
                    it.thumbLabel.setTextColor(DXUIParameterHelper.shared.normalRedColor.tm_toColor())
                } else {
                    val icon = TMUIUtils.getDrawable(resources, R.drawable.thumbs_up_un)?.tm_renderColor(Color.parseColor("#d3d3d3"))
                    it.thumbIcon.setImageDrawable(icon)
                    it.thumbLabel.setTextColor(Color.parseColor("#d3d3d3"))
                }

                val packageName = context?.packageName ?: ""
                // If heroIndex is outside heroIcons, the drawable named "sor" is looked up
                // instead.
                val iconName = D2RemoteRecBuild.heroIcons.getOrNull(item.heroIndex)
                val id = resources.getIdentifier(iconName ?: "sor", "drawable", packageName)
                it.imageView.setImageResource(id)
                it.authorLabel.text = item.author + " · "
                // Counts above 10000 are shown in units of 万 with at most one decimal: 12345 gives
                // 1.2345, shown as "1.2万". Exactly 10000 still shows as "10000".
                it.hotLabel.text = if (item.hot > 10000) {
                    val t = item.hot / 10000.0
                    val df = DecimalFormat("#.#")
                    "${df.format(t)}万"
                } else {
                    "${item.hot}"
                }
                it.commentLabel?.let {
                    it.text = item.comment.toString()
                }
                it.updateTimeLabel.text = item.updateString
                // Opening a build requires a logged-in user and then membership; non-members are
                // sent to the membership product screen instead.
                it.clickBlock = {
                    this.context?.let { context ->
                        val userInfo = TMAccountDataUtils.getLocalUserInfo()
                        if (userInfo == null) {
                            DXLoginUtils.showLoginTipDialog(context, null)
                        } else {
                            if (DXUserUtils.isMember(userInfo).not()) {
                                startActivity(Intent(context, DXUserUtils.memberProductActivityClass(context)))
                            } else {
                                TMLoadingDialog.show(this, "loading_build")
                                val id = item.id
                                // The list row has only summary data, so the full build is
                                // requested by id before the detail screen opens.
                                D2ComRequestUtils.requestBuild(id) { build ->

                                    TMLoadingDialog.dismissAfter(0.5) {

                                        // A null result means the build could not be loaded; a
                                        // toast is shown and no screen opens.
                                        if (build == null) {
                                            Toast.makeText(this@D2RecBuildListFragment.context, "网络开小差，请稍后重试", Toast.LENGTH_SHORT).show()
                                        } else {
                                            // Build content comes from the fetched build; the
                                            // thumbs count and state come from the list row the
                                            // user tapped.
                                            val intent = Intent(context, D2BuildActivity::class.java)
                                            intent.putExtra("actionType", "RecRead")
                                            intent.putExtra("id", id.toString())
                                            intent.putExtra("title", build.name)
                                            intent.putExtra("heroIndex", build.heroIndex)
                                            intent.putExtra("playerEncodedStr", build.player)
                                            intent.putExtra("petEncodedStr", build.pet)
                                            intent.putExtra("skillInitialEncodedStr", build.skill)
                                            intent.putExtra("thumbsUp", item.thumbsUp)
                                            intent.putExtra("isThumbUp", item.isThumbsUp)
                                            startActivity(intent)
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // Toggles this user's thumbs-up on the build: if it is already set, the request
                // cancels it.
                it.thumbsUpClickBlock = {
                    GlobalScope.launch {
                        val userInfo = TMAccountDataUtils.getLocalUserInfo()
                        if (userInfo == null) {
                            // Without a logged-in user, the login tip is shown on the main thread,
                            // since this code runs inside a coroutine.
                            TMUtils.runBlockInMainThread {
                                context?.run {
                                    DXLoginUtils.showLoginTipDialog(this, null)
                                }
                            }
                        } else {
                            // The state is read before the request so the success path reverses
                            // exactly what was sent. For example, 5 thumbs and not thumbed becomes
                            // 6 and thumbed.
                            val isCancelVote = item.isThumbsUp
                            D2ComRequestUtils.requestThumbsUpBuild(isCancelVote, userInfo, item.id, success = {

                                item.isThumbsUp = !isCancelVote
                                item.thumbsUp += if (isCancelVote) {
                                    -1
                                } else {
                                    1
                                }

                                reloadData()
                            }, fail = {
                                val text = it ?: "网络异常，请稍后重试"
                                Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
                            })
                        }
                    }
                }
            }
        }
    }

    override fun dispatchKeyEvent(event: KeyEvent?): Boolean {
        return super<TMTabBarItemFragmentDelegate>.dispatchKeyEvent(event)
    }

    // TMECollectionDelegate

    override fun onRefreshing() {
        // Pull-to-refresh starts paging again from 1, keeping the current keyword and sort order;
        // both callbacks stop the refresh spinner.
        requestPage = 1
        syncData(1, {
            setRefreshing(false)
        }, {
            setRefreshing(false)

        })
    }

    override val enableRefresh: Boolean
        get() = super<TMECollectionDelegate>.enableRefresh
    override val refreshColors: IntArray?
        get() = super<TMECollectionDelegate>.refreshColors
    override val refreshBackgroundColor: Int?
        get() = super<TMECollectionDelegate>.refreshBackgroundColor

    // Life Cycle

    override fun onResume() {
        super.onResume()
        // Hides the loading view shown in onViewCreated. On the first resume, syncData shows it
        // again while dataArray is still empty.
        showLoadingView(false, null)
        if (!hasStarted) {
            // Only the first resume fetches data; hasStarted keeps later resumes from reloading.
            syncData(1)
            hasStarted = true
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        showLoadingView(true, resources.getDrawable(R.drawable.loading_background))
    }

}
