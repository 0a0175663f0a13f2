/*
 * Shows the comments for one item, chosen by a comment type and a belong id stored in the fragment
 * arguments, as a sectioned list. Each comment is a section: its header sits at item -1 and its
 * replies are the items. syncData fetches a page of comments. Page 1 replaces dataArray and later
 * pages append to it; onScrollToBottom and onRefreshing drive paging through requestPage and
 * noMoreData. Reply paging is kept per comment in three maps that a refresh clears. Thumbs, reply
 * and new-comment actions need a logged-in userInfo, and on success they change the model in place
 * and reload instead of refetching.
 */
package com.velvotec.d2helper.mainbusiness.ugc

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import com.velvotec.d2helper.DXUIParameterHelper
import com.velvotec.d2helper.R
import com.velvotec.d2helper.tm_toColor
import com.velvotec.tmuikit.fragment.TMCommonInputDialog
import com.velvotec.tmuikit.fragment.TMECollectionDelegate
import com.velvotec.tmuikit.fragment.TMECollectionFragment
import com.velvotec.tmuikit.fragment.TMIndexPath
import com.velvotec.tmuikit.util.TMUIUtils
import com.velvotec.tmutils.TMDateUtils
import com.velvotec.tmutils.TMLocalizedStringManager
import com.velvotec.tmutils.TMUtils
import com.velvotec.tmutils.account.TMAccountDataUtils
import com.velvotec.tmutils.account.UserInfo
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class D2CommentListFragment : TMECollectionFragment(), TMECollectionDelegate {
    companion object {
        /**
         * Stores the enum by name and the id as an int, which getType and getBelongId read back.
         * If the type can't be parsed, syncData and startToComment return without doing anything.
         */
        fun newInstance(type: D2UGCRequestMgr.CommentType, belongId: Int): D2CommentListFragment {
            val f = D2CommentListFragment()
            val b = Bundle()
            b.putString("type", type.name)
            b.putInt("belongId", belongId)
            f.arguments = b
            return f
        }
    }

    /**
     * Makes onResume load page 1 only the first time; later resumes only re-read userInfo.
     */
    private var hasStarted = false
    /**
     * Wall-clock milliseconds of the last accepted bottom-reached event, used to throttle paging.
     */
    private var lastHandleScrollToBottomTime = 0L
    private var isLoadingMore = false
    /**
     * Set once a next-page load adds no comments; only onRefreshing clears it.
     */
    var noMoreData = false
    private var userInfo: UserInfo? = null

    /**
     * One entry per section. A non-empty page 1 replaces the list as a whole, and later pages are
     * appended.
     */
    var dataArray = arrayListOf<D2UGCComment>()
    /**
     * The last comment page that added data. It moves forward only when a next page grew
     * dataArray.
     */
    var requestPage = 1

    override val enableHeaderView: Boolean get() {
        return true
    }

    override val verticalPadding: Int get() {
        return TMUIUtils.DPToPX(17f)
    }

    override val backgroundColor: Int get() {
        return DXUIParameterHelper.shared.backgroundColorNormal.tm_toColor()
    }

    override val lineSpacing: Int get() {
        return 0
    }

    override val spanCount: Int get() {
        return 1
    }

    override val sidePadding: Int get() {
        return 0
    }

    override fun numberOfSection(): Int {
        return dataArray.size
    }

    override fun itemCount(section: Int): Int {
        // getOrNull yields 0 replies for a section index outside dataArray instead of throwing.
        return dataArray.getOrNull(section)?.replies?.size ?: 0
    }

    // item == -1 is the comment header of a section
    override fun getItemViewType(indexPath: TMIndexPath): Int {
        return if (indexPath.item == -1) {
            0
        } else {
            1
        }
    }

    private fun getType(): D2UGCRequestMgr.CommentType? {
        return try {
            // A missing or unknown name makes valueOf throw, which is caught and turned into null.
            return D2UGCRequestMgr.CommentType.valueOf(arguments?.getString("type") ?: "")
        } catch (e: Exception) {
            null
        }
    }

    private fun getBelongId(): Int? {
        // Bundle.getInt returns 0 for an absent key, so this is null only when arguments itself is
        // null.
        return arguments?.getInt("belongId")
    }

    fun syncData(
        page: Int,
        success: (() -> Unit)? = null,
        failure: (() -> Unit)? = null
    ) {
        val type = getType() ?: return
        val belongId = getBelongId() ?: return
        // The full loading overlay appears only while nothing is listed, so paging and refresh
        // don't cover comments already shown.
        if (dataArray.isEmpty()) {
            showLoadingView(true, ResourcesCompat.getDrawable(resources, R.drawable.loading_background, null))
        }
        D2UGCRequestMgr.requestComments(
            type,
            belongId,
            page,
            userInfo,
            success = { arr: ArrayList<D2UGCComment> ->
                if (page == 1) {
                    // On page 1 an empty result shows the empty-state view and leaves dataArray
                    // and the list as they were; success is still invoked, so a refresh that
                    // finds nothing stops.
                    if (arr.isNotEmpty()) {
                        dataArray = arr
                        reloadData()
                        success?.invoke()
                    } else {
                        showErrorView(
                            true,
                            context?.let { ResourcesCompat.getDrawable(it.resources, R.drawable.desert, null) },
                            "还没有人敢评论\n快来做第一位勇者吧！",
                            { syncData(page, success, failure) }
                        )
                        success?.invoke()
                    }
                } else {
                    // Later pages are appended even when empty; onScrollToBottom compares sizes
                    // before and after to detect the end.
                    dataArray.addAll(arr)
                    reloadData()
                    success?.invoke()
                }
                showLoadingView(false, null)
            },
            fail = { code: String?, msg: String? ->
                failure?.invoke()
                showLoadingView(false, null)
                if (dataArray.size == 0) {
                    // The error view with retry appears only when the list is empty. A failed
                    // later page just runs failure, and retry repeats the same page with the same
                    // callbacks.
                    showErrorView(
                        true,
                        context?.let { ResourcesCompat.getDrawable(it.resources, R.drawable.error, null) },
                        msg ?: TMLocalizedStringManager.shared().localizedString("networkError"),
                        { syncData(page, success, failure) }
                    )
                }
            }
        )
    }

    /**
     * The last reply page loaded for each comment. With no entry, page 1 counts as already shown,
     * so the first load-more asks for page 2.
     */
    private val loadMoreReplyPageMap = HashMap<D2UGCComment, Int>()
    /**
     * In-flight guard: a second tap on the same comment's load-more is ignored until the request
     * returns.
     */
    private val loadMoreReplyRequestingState = HashMap<D2UGCComment, Boolean>()
    /**
     * True once a reply page came back with fewer than 5 entries; it hides the load-more control
     * and blocks further requests for that comment.
     */
    private val loadMoreReplyNeverLoad = HashMap<D2UGCComment, Boolean>()

    /**
     * Called on refresh, so the reloaded comments start reply paging from page 2 again.
     */
    private fun resetLoadMoreReplyState() {
        loadMoreReplyPageMap.clear()
        loadMoreReplyRequestingState.clear()
        loadMoreReplyNeverLoad.clear()
    }

    fun loadMoreReply(comment: D2UGCComment) {
        if (loadMoreReplyRequestingState[comment] == true) {
            return
        }
        if (loadMoreReplyNeverLoad[comment] == true) {
            return
        }

        val ctx = context ?: return
        // Example: first tap gives (no entry → 1) + 1 = 2; after that succeeds the map holds 2,
        // and the next tap asks for page 3.
        val page = (loadMoreReplyPageMap[comment] ?: 1) + 1
        loadMoreReplyRequestingState[comment] = true
        D2UGCRequestMgr.requestReplies(
            comment.id,
            page,
            userInfo,
            { data ->
                loadMoreReplyRequestingState[comment] = false
                // A page shorter than 5 is taken as the last one. With 3 replies the flag is set
                // and the control disappears; with 5 it stays.
                loadMoreReplyNeverLoad[comment] = data.size < 5
                if (data.size > 0) {
                    // The page is recorded only when replies arrived. An empty page still sets the
                    // never-load flag, since 0 < 5.
                    loadMoreReplyPageMap[comment] = page
                    comment.replies.addAll(data)
                    reloadData()
                } else {
                    Toast.makeText(ctx, "没有更多了", Toast.LENGTH_SHORT).show()
                    reloadData()
                }
            },
            { code, msg ->
                loadMoreReplyRequestingState[comment] = false
                // The page map is left unchanged, so the next tap retries the same page.
                Toast.makeText(ctx, msg ?: "网络开小差", Toast.LENGTH_SHORT).show()
            }
        )
    }

    override fun onScrollToBottom() {
        // With fewer than 5 comments no next page is requested at all.
        if (dataArray.size < 5) {
            return
        }
        if (noMoreData) {
            return
        }
        val nowTime = System.currentTimeMillis()
        // Calls less than 1000 ms after the last accepted one, or while a next page is still
        // loading, are dropped, so repeated bottom-reached events send only one request.
        if (nowTime - lastHandleScrollToBottomTime < 1000 || isLoadingMore) {
            // Dropped calls leave lastHandleScrollToBottomTime unchanged, so the 1000 ms window
            // counts from the last accepted call.
            return
        }
        lastHandleScrollToBottomTime = nowTime
        isLoadingMore = true
        // Snapshot compared in success: syncData appends even an empty page, so an unchanged size
        // means the end was reached.
        val lastCount = dataArray.size
        val nextPage = requestPage + 1
        syncData(
            nextPage,
            success = {
                isLoadingMore = false
                if (lastCount == dataArray.size) {
                    // Example: 10 comments, page 3 returns nothing, size stays 10, so a toast is
                    // shown and noMoreData blocks further bottom events until refresh.
                    Toast.makeText(context, "没有更多了", Toast.LENGTH_SHORT).show()
                    noMoreData = true
                } else {
                    requestPage = nextPage
                }
            },
            failure = {
                isLoadingMore = false
            }
        )
    }

    /**
     * Resets comment and reply paging before reloading page 1. The spinner is stopped on both
     * outcomes, including an empty page 1, which still calls success.
     */
    override fun onRefreshing() {
        requestPage = 1
        noMoreData = false
        resetLoadMoreReplyState()
        syncData(
            requestPage,
            success = {
                setRefreshing(false)
            },
            failure = {
                setRefreshing(false)
            }
        )
    }

    override fun onResume() {
        super.onResume()
        // Hides any loading overlay on each resume. The user is re-read so that a login or logout
        // elsewhere applies to later actions.
        showLoadingView(false, null)
        userInfo = TMAccountDataUtils.getLocalUserInfo()
        if (!hasStarted) {
            syncData(1)
            hasStarted = true
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The overlay appears as soon as the view exists, before onResume starts the first
        // request.
        showLoadingView(true, ResourcesCompat.getDrawable(resources, R.drawable.loading_background, null))
    }

    override fun onCreatingViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // viewType 0 is the comment header, matching getItemViewType; every other type inflates a
        // reply cell.
        if (viewType == 0) {
            val item = LayoutInflater.from(context)
                .inflate(R.layout.d2_comment_cell, parent, false) as D2CommentCellView
            return D2CommentViewHolder(item)
        } else {
            val item = LayoutInflater.from(context)
                .inflate(R.layout.d2_reply_cell, parent, false) as D2ReplyCellView
            return D2ReplyViewHolder(item)
        }
    }

    private fun onRaiseClick(data: D2UGCReply) {
        val ctx = context ?: return
        val u = userInfo
        if (u == null) {
            DXLoginUtils.showLoginTipDialog(ctx, null)
            return
        }
        // The action is chosen from the current state, and the new count and flag are computed up
        // front. They are applied only in success, so a failed request leaves the model as it was.
        // Example: liked with 7 gives Cancel, 6 and not liked.
        val action =
            if (data.isThumbsUp) D2UGCRequestMgr.Companion.ThumbsActionType.Cancel else D2UGCRequestMgr.Companion.ThumbsActionType.Action
        val thumbsUp = if (data.isThumbsUp) data.thumbsUp - 1 else data.thumbsUp + 1
        val isThumbsUp = !data.isThumbsUp
        // D2UGCComment is passed here as a D2UGCReply. Comments go to the comment thumbs request,
        // and plain replies go to the reply request together with their commentId.
        if (data is D2UGCComment) {
            D2UGCRequestMgr.requestCommentThumbs(
                action,
                data.id,
                raise = true,
                userInfo = u,
                success = {
                    data.isThumbsUp = isThumbsUp
                    data.thumbsUp = thumbsUp
                    reloadData()
                },
                fail = { code, msg ->
                    Toast.makeText(ctx, msg ?: "网络开小差", Toast.LENGTH_SHORT).show()
                }
            )
        } else {
            D2UGCRequestMgr.requestReplyThumbs(
                action,
                data.id,
                data.commentId,
                raise = true,
                userInfo = u,
                success = {
                    data.isThumbsUp = isThumbsUp
                    data.thumbsUp = thumbsUp
                    reloadData()
                },
                fail = { code, msg ->
                    Toast.makeText(ctx, msg ?: "网络开小差", Toast.LENGTH_SHORT).show()
                }
            )
        }
    }

    private fun onReplyClick(data: D2UGCReply, comment: D2UGCComment) {
        val ctx = context ?: return
        val u = userInfo
        if (u == null) {
            DXLoginUtils.showLoginTipDialog(ctx, null)
            return
        }
        val alertDlg = TMCommonInputDialog(ctx)
        // Falls back to a fixed name when the author has no nickname, then prefixes it.
        var replyTitle = data.author.nickName ?: "D2助手用户"
        replyTitle = "回复：$replyTitle"
        alertDlg.editTextView.setSingleLine(false)
        alertDlg.builder.setTitle(replyTitle)
        alertDlg.builder.setPositiveButton("确定") { _, _ ->
            val text = alertDlg.editTextView.text.toString()
            // Replying to a comment sends no target user; replying to a reply sends that reply's
            // author tmId. On success a local reply with the new id and zero thumbs goes to the
            // front of comment.replies, with no refetch.
            D2UGCRequestMgr.requestAddReply(
                data.commentId,
                if (data is D2UGCComment) null else data.author.tmId,
                u,
                text,
                success = { newId: String ->
                    val user = D2UGCUser(
                        u.tmId,
                        u.avatarId,
                        if (u.verified == 1) u.nickName else null,
                        u.battleTag
                    )
                    val replyToUser = if (data is D2UGCComment) null else data.author
                    val time = System.currentTimeMillis() / 1000;
                    val timeDisplay = TMDateUtils.timeIntervalToDisplayRecently(time)
                    val reply =
                        D2UGCReply(newId, data.commentId, text, user, replyToUser, time, timeDisplay, 0, false)
                    comment.replies.add(0, reply)
                    reloadData()
                },
                fail = { code: String?, msg: String? ->
                    Toast.makeText(ctx, msg ?: "网络开小差", Toast.LENGTH_SHORT).show()
                }
            )
        }
        alertDlg.builder.setNegativeButton("取消") { _, _ -> }
        alertDlg.builder.setOnCancelListener { }
        alertDlg.builder.create().show()
        alertDlg.editTextView.requestFocus()
        // The keyboard is requested 100 ms after the dialog is shown, back on the main thread
        // through runBlockInMainThread.
        GlobalScope.launch {
            delay(100)
            TMUtils.runBlockInMainThread {
                val inputMgr = ctx.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
                inputMgr?.showSoftInput(alertDlg.editTextView, InputMethodManager.SHOW_IMPLICIT);
            }
        }
    }

    fun startToComment() {
        val type = getType() ?: return
        val belongId = getBelongId() ?: return
        val ctx = context ?: return
        val u = userInfo
        if (u == null) {
            DXLoginUtils.showLoginTipDialog(ctx, null)
            return
        }
        val alertDlg = TMCommonInputDialog(ctx)
        alertDlg.editTextView.setSingleLine(false)
        alertDlg.builder.setTitle("发表评论")
        alertDlg.builder.setPositiveButton("确定") { _, _ ->
            val text = alertDlg.editTextView.text.toString()
            // On success the new comment is built locally with the returned id, no replies and
            // zero thumbs. It is put first in dataArray and the list scrolls to the top. The error
            // view is hidden because the list may have been showing the empty state.
            D2UGCRequestMgr.requestAddComment(
                type,
                belongId,
                u,
                text,
                success = { newId: String ->
                    val user = D2UGCUser(
                        u.tmId,
                        u.avatarId,
                        if (u.verified == 1) u.nickName else null,
                        u.battleTag
                    )
                    val time = System.currentTimeMillis() / 1000;
                    val timeDisplay = TMDateUtils.timeIntervalToDisplayRecently(time)
                    val comment = D2UGCComment(
                        newId,
                        text,
                        user,
                        arrayListOf(),
                        time, timeDisplay,
                        0,
                        false
                    )
                    dataArray.add(0, comment)
                    reloadData()
                    collectionView?.smoothScrollToPosition(0)
                    showErrorView(false, null, "", null)
                },
                fail = { code: String?, msg: String? ->
                    Toast.makeText(ctx, msg ?: "网络开小差", Toast.LENGTH_SHORT).show()
                }
            )
        }
        alertDlg.builder.setNegativeButton("取消") { _, _ -> }
        alertDlg.builder.setOnCancelListener { }
        alertDlg.builder.create().show()
        alertDlg.editTextView.requestFocus()
        GlobalScope.launch {
            delay(100)
            TMUtils.runBlockInMainThread {
                val inputMgr = ctx.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
                inputMgr?.showSoftInput(alertDlg.editTextView, InputMethodManager.SHOW_IMPLICIT);
            }
        }
    }

    override fun onBindingViewHolder(
        holder: RecyclerView.ViewHolder,
        indexPath: TMIndexPath,
        realPosition: Int
    ) {
        // Item -1 is the comment header of the section; other items index into that comment's
        // replies.
        if (indexPath.item == -1) {
            if (holder !is D2CommentViewHolder) {
                return
            }
            val comment = dataArray.getOrNull(indexPath.section) ?: return
            holder.setData(comment, false)
            // Click blocks are set again on every bind because holders are recycled across
            // sections.
            holder.thumbsUpClickBlock = {
                onRaiseClick(comment)
            }
            // A reply to the comment itself passes it as both the target and the owning comment.
            holder.replyClickBlock = {
                onReplyClick(comment, comment)
            }
        } else {
            if (holder !is D2ReplyViewHolder) {
                return
            }
            val comment = dataArray.getOrNull(indexPath.section) ?: return
            val reply = comment.replies.getOrNull(indexPath.item) ?: return
            val numberOfReply = comment.replies.size
            // Load-more shows only on the last reply of a comment with at least 3 replies, unless
            // reply paging has been marked finished. Example: 3 replies puts it on item 2.
            val showLoadMore = loadMoreReplyNeverLoad[comment] != true
                    && numberOfReply >= 3
                    && indexPath.item == numberOfReply - 1
            holder.setData(reply, showLoadMore)
            // The block checks showLoadMore as captured at bind time, so a tap on a holder bound
            // without the control does nothing.
            holder.setLoadMoreClickBlock {
                if (showLoadMore) {
                    loadMoreReply(comment)
                }
            }
            holder.thumbsUpClickBlock = {
                onRaiseClick(reply)
            }
            holder.replyClickBlock = {
                onReplyClick(reply, comment)
            }
        }
    }
}
