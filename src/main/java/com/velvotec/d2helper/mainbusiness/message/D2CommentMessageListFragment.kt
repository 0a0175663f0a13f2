/*
 * Shows the signed-in user's comment messages as a single-column paged list and lets them open
 * what each comment belongs to or reply to it. Pages are fetched through D2MessageRequestUtils
 * into dataArray. onResume loads page 1 once, pull-to-refresh reloads page 1, and reaching the
 * bottom asks for requestPage + 1. Loading, empty and error views are switched around each
 * request. Cell taps go to item, RW, RecBD or D4RecBD screens, and the reply button opens an input
 * dialog that posts through D2UGCRequestMgr.
 */
package com.velvotec.d2helper.mainbusiness.message

import android.content.Context
import android.content.DialogInterface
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
import com.velvotec.d2helper.mainbusiness.community.view.build.D2BuildActivity
import com.velvotec.d2helper.mainbusiness.item.view.D2ItemDetailActivity
import com.velvotec.d2helper.mainbusiness.message.D2MessageRequestUtils.CommentMessage
import com.velvotec.d2helper.mainbusiness.message.D2MessageRequestUtils.CommentType
import com.velvotec.d2helper.mainbusiness.runewords.view.D2RWDetailActivity
import com.velvotec.d2helper.mainbusiness.ugc.D2UGCRequestMgr
import com.velvotec.d2helper.mainbusiness.ugc.DXLoginUtils
import com.velvotec.d2helper.utils.DXUserUtils
import com.velvotec.tmuikit.activity.TMNormalWebActivity
import com.velvotec.tmuikit.fragment.TMCommonInputDialog
import com.velvotec.tmuikit.fragment.TMECollectionDelegate
import com.velvotec.tmuikit.fragment.TMECollectionFragment
import com.velvotec.tmuikit.fragment.TMIndexPath
import com.velvotec.tmuikit.fragment.TMLoadingDialog
import com.velvotec.tmuikit.util.TMUIUtils
import com.velvotec.tmutils.TMLocalizedStringManager
import com.velvotec.tmutils.TMUtils
import com.velvotec.tmutils.account.TMAccountDataUtils
import com.velvotec.tmutils.account.UserInfo

import java.lang.ref.WeakReference

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * The fragment is also its own collection delegate and answers the item count, view holders,
 * binding and layout metrics below.
 */
class D2CommentMessageListFragment : TMECollectionFragment(), TMECollectionDelegate {

    /**
     * Makes onResume start the first load only once for this fragment instance.
     */
    private var hasStarted = false
    /**
     * Time of the last accepted scroll-to-bottom, used for a 1000 ms throttle.
     */
    private var lastHandleScrollToBottomTime : Long = 0
    /**
     * Blocks overlapping load-more requests; both callbacks in onScrollToBottom clear it.
     */
    private var isLoadingMore = false
    /**
     * Kotlin lazy reads the local user once, so later calls see that first value for this
     * fragment's lifetime.
     */
    private val userInfo:UserInfo? by lazy {
        TMAccountDataUtils.getLocalUserInfo()
    }
    /**
     * The last page known to have added rows; onScrollToBottom moves it forward only after a page
     * brings new data.
     */
    var requestPage = 1
    var dataArray = ArrayList<CommentMessage>()

    /**
     * Page 1 replaces dataArray only when it has rows; an empty page 1 calls failure and keeps the
     * old list. Any later page is appended and calls success even when empty, so callers compare
     * sizes to detect the end.
     */
    fun syncData(page:Int,info:UserInfo,success:(()->Unit)? = null,failure:(()->Unit)? = null){

        // The full-screen loading view appears only on an empty list, so refresh and load-more do
        // not cover rows already shown.
        if(dataArray.isEmpty()){
            showLoadingView(true,ResourcesCompat.getDrawable(resources,R.drawable.loading_background,null))
        }

        GlobalScope.launch {
            D2MessageRequestUtils.requestCommentMessage(info,page,{
                if(page == 1){
                    if(it.isNotEmpty()){
                        dataArray = ArrayList(it.toList())
                        reloadData()
                        success?.invoke()
                    }else{
                        failure?.invoke()
                    }
                    
                }else{

                    // Appending an empty page leaves the size unchanged, which onScrollToBottom
                    // reads as no more data.
                    dataArray.addAll(it.toList())
                    reloadData()
                    success?.invoke()
                }
                showLoadingView(false,null)

                // Runs after either branch, so an empty first page with no earlier data shows the
                // empty-state message.
                if(dataArray.size == 0){
                    showErrorView(true,null,"还没有消息\n快去跟大家互动吧！",false){
                    }
                }

                // The lambda must end with Unit, because the last expression would otherwise be
                // the if statement.
                Unit
            },{
                failure?.invoke()
                showLoadingView(false,null)

                // isAdded is checked before reading resources, because a detached fragment cannot
                // reach them.
                if(dataArray.size == 0 && isAdded){
                    val tip = TMLocalizedStringManager.shared().localizedString("networkError")
                    val drawable = ResourcesCompat.getDrawable(resources,R.drawable.error,null)
                    // Retry calls syncData again with the same page, user and callbacks.
                    showErrorView(true,drawable,tip){
                        syncData(page,info,success,failure)
                    }
                }

                Unit
            })
        }
    }

    override fun onScrollToBottom() {
        val currentTime = System.currentTimeMillis()
        // For example, a second call 400 ms after an accepted one returns here, as does any call
        // while a page is loading.
        if(currentTime - lastHandleScrollToBottomTime < 1000 || isLoadingMore){
            return
        }

        val info = userInfo ?: return
        // The timestamp is set only after a user is known, so a signed-out scroll does not start
        // the throttle.
        lastHandleScrollToBottomTime = currentTime
        // Row count before the request; if 20 rows are still 20 after success, the toast shows and
        // requestPage stays put, so the next scroll asks for the same page again.
        val itemCount = dataArray.size
        val newPage = requestPage + 1
        isLoadingMore = true
        syncData(newPage,info,{
            isLoadingMore = false
            if(itemCount == dataArray.size){
                Toast.makeText(context,"没有更多了",Toast.LENGTH_SHORT).show()
            }else{
                requestPage = newPage
            }
        },{
            isLoadingMore = false
        })
    }

    override fun onResume() {
        super.onResume()
        // Hides the loading view shown in onViewCreated, also when no user is signed in and no
        // request is made.
        showLoadingView(false,null)
        // Without a signed-in user no request is made and hasStarted stays false.
        val info = userInfo ?: return
        if(!hasStarted){
            syncData(1,info)
            hasStarted = true
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This loading view stays until onResume hides it or syncData takes over.
        showLoadingView(true,ResourcesCompat.getDrawable(resources,R.drawable.loading_background,null))
    }

    override fun itemCount(section: Int): Int {
        return dataArray.size
    }

    override fun onCreatingViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layoutRes = D2CommentMessageCellViewHolder.getLayoutResource()

        val view = LayoutInflater.from(context).inflate(layoutRes,parent,false)
        return D2CommentMessageCellViewHolder(view)
    }

    override fun onBindingViewHolder(
        holder: RecyclerView.ViewHolder,
        indexPath: TMIndexPath,
        realPosition: Int
    ) {
        // A negative item index has no row in dataArray, so binding stops.
        if(indexPath.item == -1){
            return
        }
        if(holder !is D2CommentMessageCellViewHolder)return

        // getOrNull skips binding if the list shrank, for example after a refresh.
        val message = dataArray.getOrNull(indexPath.item) ?: return
        holder.set(message.sender.avatarId,message.sender.nickName,message.updateTimeDisplay,message.content,message.sourceBrief)

        // The click lambdas are held by the holder, so weak references stop them from keeping the
        // message or this fragment alive.
        val wRefMSG = WeakReference(message)
        holder.setClickBlock {
            val msg = wRefMSG.get() ?: return@setClickBlock
            // Comment types not listed here ignore the tap.
            when(msg.commentType){
                CommentType.Item -> {
                    openItemDetail(msg.commentBelongId)
                }
                CommentType.RW -> {
                    openRWDetail(msg.commentBelongId)
                }
                CommentType.RecBD -> {
                    openRecBD(msg.commentBelongId)
                }
                CommentType.D4RecBD -> {
                    this.openD4RecBD(msg.commentBelongId)
                }
                else -> {
                    //nothing
                }
            }
        }

        val wRefVC = WeakReference(this)
        holder.setReplyClickBlock {
            val msg = wRefMSG.get() ?: return@setReplyClickBlock
            val vc = wRefVC.get() ?: return@setReplyClickBlock

            val commentId = msg.commentId
            // A target user is passed only when the message is itself a reply (replyId set);
            // otherwise toUserId is null.
            val toUserId = if(msg.replyId != null){msg.sender.tmId }else{ null }

            vc.onReplyClick(msg.sender.nickName ?: "D2助手用户",toUserId,commentId)
        }
    }

    /**
     * Needs an attached context and a local user; without a user a login tip is shown and no
     * dialog opens.
     */
    fun onReplyClick(toUserName:String,toUserId:String?,commentId:String){
        val activity = context ?: return

        val info = userInfo
        if(info == null){
            DXLoginUtils.showLoginTipDialog(activity,null)
            return
        }

        val dialog = TMCommonInputDialog(activity)
        val title = "回复：$toUserName"
        // Allows multi-line replies.
        dialog.editTextView.setSingleLine(false)
        dialog.builder.setTitle(title)

        dialog.builder.setPositiveButton("确定", DialogInterface.OnClickListener { dialog1, which ->

            val content = dialog.editTextView.text.toString()

            // The text is read when confirm is pressed; the result is reported only by a toast,
            // and the list is not reloaded.
            D2UGCRequestMgr.requestAddReply(commentId,toUserId,info,content,{
                Toast.makeText(activity, "回复成功", Toast.LENGTH_SHORT).show()
            },{ code, tip ->
                val msg = tip ?: "网络开小差"
                Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show()
            })
        })
        dialog.builder.setNegativeButton("取消", DialogInterface.OnClickListener { dialog, which ->

        })
        dialog.builder.setOnCancelListener {

        }
        dialog.builder.create().show()

        dialog.editTextView.requestFocus()
        // Show the keyboard shortly after the dialog appears
        GlobalScope.launch {
            delay(100)
            // The keyboard is requested on the main thread once the 100 ms delay has passed.
            TMUtils.runBlockInMainThread {
                val imm =
                    activity.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
                imm?.showSoftInput(dialog.editTextView, InputMethodManager.SHOW_IMPLICIT)

            }
        }
    }

    fun openD4RecBD(recId:Int){
        val activity = context ?: return
        val ud = DXUserUtils.queryString()
        val website = "https://webapp.example/static/dcore/?nav=0"
        // The user query string is joined with "&" when present, or left out when null.
        val queryS = if(ud != null){"&" + ud}else{""}
        // For example, recId 42 with no user query gives the site URL followed by
        // "#/pub-bd/bd?action=recRead&id=42".
        val webUrl = website + queryS + "#/pub-bd/bd?action=recRead&id=" + recId
        TMNormalWebActivity.start(activity,webUrl,"BD详情",true)
    }

    fun openRecBD(recId:Int){
        val activity = context ?: return
        // Unlike the RW and item paths, this one closes the loading dialog after 0.5 seconds and
        // starts the screen only if an intent was built.
        TMLoadingDialog.show(this,null)
        D2BuildActivity.recBDStartIntent(recId,activity){
            TMLoadingDialog.dismissAfter(0.5){
                if(it == null)return@dismissAfter
                startActivity(it)
            }
        }
    }

    fun openRWDetail(rwId:Int){
        val activity = context ?: return
        TMLoadingDialog.show(this,null)
        D2RWDetailActivity.startIntent(rwId,activity){
            TMLoadingDialog.dismiss()
            if(it == null)return@startIntent
            startActivity(it)
        }
    }

    fun openItemDetail(itemId:Int){
        val activity = context ?: return
        TMLoadingDialog.show(this, null)
        D2ItemDetailActivity.startIntent(itemId,activity) {
            TMLoadingDialog.dismiss()
            if(it == null){return@startIntent}
            startActivity(it)
        }
    }

    override fun onRefreshing() {
        // The page is reset before the user check, so a signed-out refresh still restarts paging
        // at 1; it stops the spinner and asks for nothing.
        requestPage = 1
        val info = userInfo ?: return setRefreshing(false)
        syncData(requestPage,info,{
            setRefreshing(false)
        },{
            setRefreshing(false)
        })
    }

    /**
     * Always 1, matching the single holder type built in onCreatingViewHolder.
     */
    override fun getItemViewType(indexPath: TMIndexPath): Int {
        return 1
    }

    /**
     * Paddings and spacing are given in dp and converted to pixels each time they are read.
     */
    override val sidePadding: Int get() {
        return TMUIUtils.DPToPX(8.0f)
    }

    override val verticalPadding: Int get() {
        return TMUIUtils.DPToPX(17.0f)
    }

    override val backgroundColor: Int get() {
        return DXUIParameterHelper.shared.backgroundColorNormal.tm_toColor()
    }

    override val spanCount: Int get() {
        return 1
    }

    override val lineSpacing: Int get() {
        return TMUIUtils.DPToPX(8.0f)
    }

    override val enableHeaderView: Boolean get() {
        return false
    }

    /**
     * One section only, so itemCount ignores its section argument.
     */
    override fun numberOfSection(): Int {
        return 1
    }
}
