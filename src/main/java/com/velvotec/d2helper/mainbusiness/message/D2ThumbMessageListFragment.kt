/*
 * Shows a paginated, pull-to-refresh list of like messages for the local user and opens the liked
 * content when a row is tapped. Lifecycle callbacks and list events start loads through syncData.
 * syncData replaces dataArray for page 1 or appends to it for later pages, then reloads the list
 * and calls the caller's success or failure callback. onScrollToBottom and onRefreshing use those
 * callbacks to move requestPage, clear isLoadingMore or stop the refresh spinner. The bind step
 * attaches a click block that picks one of the open* helpers from the message's type fields.
 */
package com.velvotec.d2helper.mainbusiness.message

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import com.velvotec.d2helper.DXUIParameterHelper
import com.velvotec.d2helper.R
import com.velvotec.d2helper.tm_toColor
import com.velvotec.d2helper.mainbusiness.community.view.build.D2BuildActivity
import com.velvotec.d2helper.mainbusiness.item.view.D2ItemDetailActivity
import com.velvotec.d2helper.mainbusiness.runewords.view.D2RWDetailActivity
import com.velvotec.d2helper.utils.DXUserUtils
import com.velvotec.tmuikit.activity.TMNormalWebActivity
import com.velvotec.tmuikit.fragment.TMECollectionDelegate
import com.velvotec.tmuikit.fragment.TMECollectionFragment
import com.velvotec.tmuikit.fragment.TMIndexPath
import com.velvotec.tmuikit.fragment.TMLoadingDialog
import com.velvotec.tmuikit.util.TMUIUtils
import com.velvotec.tmutils.TMLocalizedStringManager
import com.velvotec.tmutils.account.TMAccountDataUtils
import com.velvotec.tmutils.account.UserInfo
import java.lang.ref.WeakReference
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class D2ThumbMessageListFragment : TMECollectionFragment(), TMECollectionDelegate {

    override val backgroundColor: Int get() {
        return DXUIParameterHelper.shared.backgroundColorNormal.tm_toColor()
    }

    /**
     * Set only after the first page-1 load has started, so later resumes do not reload; it stays
     * false while no local user exists, so a later resume can still start the load.
     */
    private var hasStarted = false

    /**
     * Read once on first access and then cached; a user who signs in afterwards is not seen by
     * this fragment.
     */
    private val userInfo: UserInfo? by lazy {
        TMAccountDataUtils.getLocalUserInfo()
    }

    var dataArray: ArrayList<D2MessageRequestUtils.ThumbMessage> = ArrayList()
    var requestPage: Int = 1

    /**
     * Page 1 replaces the list only when the result is non-empty; an empty page 1 calls failure
     * and keeps any rows already shown. Later pages always append and call success, even when
     * nothing was added, so callers detect the end by comparing sizes. If the list is still empty
     * afterwards, an empty-state message is shown. On a request error, a retry view is shown only
     * while the fragment is attached and the list is empty; its click repeats this call with the
     * same page and callbacks.
     */
    fun syncData(
        page: Int,
        info: UserInfo,
        success: (() -> Unit)? = null,
        failure: (() -> Unit)? = null
    ) {
        // The full-screen loader appears only for a first load, not over existing rows during
        // paging or refresh.
        if (dataArray.isEmpty()) {
            showLoadingView(true, ResourcesCompat.getDrawable(resources, R.drawable.loading_background, null))
        }
        GlobalScope.launch {
            D2MessageRequestUtils.requestThumbMessage(info, page, { res ->
                if (page == 1) {
                    if (res.isNotEmpty()) {
                        dataArray = ArrayList(res)
                        reloadData()
                        success?.invoke()
                    } else {
                        failure?.invoke()
                    }
                } else {
                    dataArray.addAll(res)
                    reloadData()
                    success?.invoke()
                }
                showLoadingView(false, null)
                if (dataArray.size == 0) {
                    showErrorView(true, null, "还没有消息\n快去跟大家互动吧！", false, {})
                }
            }, {
                failure?.invoke()
                showLoadingView(false, null)
                if (dataArray.size == 0 && isAdded) {
                    showErrorView(true, ResourcesCompat.getDrawable(resources, R.drawable.error, null),
                        TMLocalizedStringManager.shared().localizedString("networkError"), clickBlock = {
                            this@D2ThumbMessageListFragment.syncData(page, info, success, failure)
                        })
                }
            })
        }
    }

    private var lastHandleScrollToBottomTime = 0L
    private var isLoadingMore = false

    override fun onScrollToBottom() {
        val curTime = System.currentTimeMillis()

        // Ignore repeated bottom-scroll events within one second or while a next page is loading
        if (curTime - lastHandleScrollToBottomTime < 1000L || isLoadingMore) return

        // Without a local user, no request is sent and the throttle time is left unchanged.
        val info = userInfo ?: return

        lastHandleScrollToBottomTime = curTime

        val currentSize = dataArray.size
        // requestPage is advanced only after rows actually arrive. For example, with requestPage 1
        // and 20 rows, page 2 is requested; 20 more rows make the size 40 and set requestPage to
        // 2. An empty page leaves the size at 20, shows the no-more toast and keeps requestPage at
        // 1, so the next scroll asks for page 2 again.
        val requestPageCopy = requestPage + 1

        isLoadingMore = true
        syncData(requestPageCopy, info, {
            isLoadingMore = false
            if (currentSize == dataArray.size) {
                Toast.makeText(context, "没有更多了", Toast.LENGTH_SHORT).show()
            } else {
                requestPage = requestPageCopy
            }
        }, {
            isLoadingMore = false
        })
    }

    override fun onResume() {
        super.onResume()

        // Hides the loader that onViewCreated shows; syncData shows it again if a first load
        // starts with an empty list.
        showLoadingView(false, null)

        val info = userInfo ?: return
        if (!hasStarted) {
            syncData(1, info)
            hasStarted = true
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        showLoadingView(true, ResourcesCompat.getDrawable(resources, R.drawable.loading_background, null))
    }

    override fun itemCount(section: Int): Int {
        return dataArray.size
    }

    override fun onCreatingViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = LayoutInflater.from(context).inflate(D2CommentMessageCellViewHolder.getLayoutResource(), parent, false)
        return D2ThumbMessageCellViewHolder(itemView)
    }

    override fun onBindingViewHolder(
        holder: RecyclerView.ViewHolder,
        indexPath: TMIndexPath,
        realPosition: Int
    ) {
        // An item index of -1 has no message row to bind.
        if (indexPath.item == -1) return

        if (holder !is D2ThumbMessageCellViewHolder) return
        // getOrNull skips a position that is past the end of dataArray.
        val m = dataArray.getOrNull(indexPath.item) ?: return
        holder.set(m.sender.avatarId, m.sender.nickName, m.updateTimeDisplay, null, m.sourceBrief)
        // The click block holds the message only weakly; once it has been collected, a tap does
        // nothing.
        val wm = WeakReference(m)
        holder.clickBlock = {
            wm.get()?.let { m ->
                when (m.type) {
                    // Comment and reply likes open the item they belong to, using thumbBelongType
                    // and thumbBelongId. Build likes use thumbTypeId instead; other types ignore
                    // the tap.
                    D2MessageRequestUtils.MessageThumbType.Comment, D2MessageRequestUtils.MessageThumbType.Reply -> {
                        m.thumbBelongType?.let {
                            when (it) {
                                D2MessageRequestUtils.CommentType.RecBD -> {
                                    m.thumbBelongId?.let {
                                        openRecBD(it.toInt())
                                    }
                                }
                                D2MessageRequestUtils.CommentType.D4RecBD -> {
                                    m.thumbBelongId?.let {
                                        openD4RecBD(it.toInt())
                                    }
                                }
                                D2MessageRequestUtils.CommentType.RW -> {
                                    m.thumbBelongId?.let {
                                        openRWDetail(it.toInt())
                                    }
                                }
                                D2MessageRequestUtils.CommentType.Item -> {
                                    m.thumbBelongId?.let {
                                        openItemDetail(it.toInt())
                                    }
                                }
                                else -> {}
                            }
                        }
                    }
                    D2MessageRequestUtils.MessageThumbType.RecBD -> {
                        m.thumbTypeId?.let {
                            openRecBD(it.toInt())
                        }
                    }
                    D2MessageRequestUtils.MessageThumbType.D4RecBD -> {
                        m.thumbTypeId?.let {
                            openD4RecBD(it.toInt())
                        }
                    }
                    else -> {}
                }
            }
        }
    }

    fun openD4RecBD(recId: Int) {
        val c = context ?: return
        // The user query string is added after the nav parameter only when it is not null; the id
        // goes into the fragment part of the address.
        var urlStr = DXUserUtils.queryString()
        urlStr = "https://helper.example/static/dcore/?nav=0${if (urlStr != null) "&$urlStr" else ""}#/pub-bd/bd?action=recRead&id=${recId}"
        TMNormalWebActivity.start(c, urlStr, "BD详情", true)
    }

    fun openRecBD(recId: Int) {
        val c = context ?: return
        TMLoadingDialog.show(this, null)
        // The dialog is closed after a 0.5 delay before the returned intent is started; a null
        // intent only closes the dialog.
        D2BuildActivity.recBDStartIntent(recId, c) { it ->
            TMLoadingDialog.dismissAfter(0.5) {
                it?.let {
                    startActivity(it)
                }
            }
        }
    }

    fun openRWDetail(rwId: Int) {
        val c = context ?: return
        TMLoadingDialog.show(this, null)
        // Unlike openRecBD, the dialog is closed at once when the callback runs.
        D2RWDetailActivity.startIntent(rwId, c, {
            TMLoadingDialog.dismiss()
            it?.let {
                startActivity(it)
            }
        })
    }

    fun openItemDetail(itemId: Int) {
        val c = context ?: return
        TMLoadingDialog.show(this, null)
        D2ItemDetailActivity.startIntent(itemId, c, {
            TMLoadingDialog.dismiss()
            it?.let {
                startActivity(it)
            }
        })
    }

    override fun onRefreshing() {
        // Resets to page 1 before the user check; with no user the spinner just stops.
        requestPage = 1
        val info = userInfo ?: return setRefreshing(false)
        // The spinner stops on both outcomes. An empty first page goes through failure, so the old
        // rows remain.
        syncData(requestPage, info, {
            setRefreshing(false)
        }, {
            setRefreshing(false)
        })
    }

    /**
     * Every row uses one view type, in one section with one column.
     */
    override fun getItemViewType(indexPath: TMIndexPath): Int {
        return 1
    }

    override val lineSpacing: Int get() {
        return TMUIUtils.DPToPX(8f)
    }

    override val sidePadding: Int get() {
        return TMUIUtils.DPToPX(8f)
    }

    override val verticalPadding: Int get() {
        return TMUIUtils.DPToPX(17f)
    }

    /**
     * No header row is added, so item indexes map straight to dataArray positions.
     */
    override val enableHeaderView: Boolean get() {
        return false
    }

    override fun numberOfSection(): Int {
        return 1
    }

    override val spanCount: Int get() {
        return 1
    }
}
