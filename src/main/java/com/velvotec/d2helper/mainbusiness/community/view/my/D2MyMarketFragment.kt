/*
 * Shows the signed-in user's own market records as a single-column list. It pages them in and lets
 * the user change a record's trade state or delete it. syncData is the one loader: it reads the
 * local user, fetches a page, then either replaces dataArray (page 1) or appends to it, refreshes
 * the list and switches the loading and error views. The first load runs on the first onResume.
 * Pull-to-refresh and a return from a launched activity reload page 1, and scrolling to the bottom
 * asks for requestPage + 1. Long-pressing a cell opens an action sheet whose choices depend on the
 * record's current state.
 */
package com.velvotec.d2helper.mainbusiness.community.view.my

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import com.velvotec.d2helper.DXUIParameterHelper
import com.velvotec.d2helper.R
import com.velvotec.d2helper.tm_toColor
import com.velvotec.d2helper.mainbusiness.community.model.market.D2MarketDataUtils
import com.velvotec.d2helper.mainbusiness.community.model.market.D2MarketRecord
import com.velvotec.d2helper.mainbusiness.community.model.market.D2MarketRecordState
import com.velvotec.d2helper.mainbusiness.community.model.market.D2MarketReqMrg
import com.velvotec.d2helper.mainbusiness.community.view.market.D2MarketRecordDetailActivity
import com.velvotec.d2helper.mainbusiness.ugc.DXLoginUtils
import com.velvotec.tmuikit.fragment.TMAlertSheetDialog
import com.velvotec.tmuikit.fragment.TMECollectionDelegate
import com.velvotec.tmuikit.fragment.TMECollectionFragment
import com.velvotec.tmuikit.fragment.TMImagePreviewDialog
import com.velvotec.tmuikit.fragment.TMIndexPath
import com.velvotec.tmuikit.util.TMUIUtils
import com.velvotec.tmutils.TMLocalizedStringManager
import com.velvotec.tmutils.TMUtils
import com.velvotec.tmutils.account.TMAccountDataUtils
import com.velvotec.tmutils.extension.TMEnumBase
import java.io.Serializable
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Implements TMECollectionDelegate itself, so item count, cell creation and binding, refresh and
 * bottom-scroll handling are all supplied here.
 */
class D2MyMarketFragment : TMECollectionFragment(), TMECollectionDelegate {

    /**
     * Rows of the list, read by index in itemCount and onBindingViewHolder. It is replaced on page
     * 1, appended to on later pages and shrunk by delete.
     */
    var dataArray: ArrayList<D2MarketRecord> = arrayListOf()
    /**
     * Last page known to have produced rows. It is reset to 1 on refresh, on return from a
     * launched activity, and by the retry shown after the last record is deleted.
     */
    private var requestPage: Int = 1

    /**
     * Set in onCreate. Any activity started through it, such as the login screen from the
     * signed-out error view, triggers a page-1 reload on return, whatever its result.
     */
    var syncDataWhenFinishActivityLauncher: ActivityResultLauncher<Intent>? = null

    /**
     * Pages are numbered from 1. failure runs when there is no local user, when page 1 comes back
     * empty, or when the fetch fails. Error-view retries call back with the same page and
     * callbacks.
     */
    private fun syncData(page: Int, success: (() -> Unit)? = null, failure: (() -> Unit)? = null) {
        // The full-screen loading view only covers an empty list, so refresh and load-more keep
        // existing rows visible.
        if (this.dataArray.isEmpty()) {
            this.showLoadingView(true, ResourcesCompat.getDrawable(this@D2MyMarketFragment.resources, R.drawable.loading_background, null))
        }
        GlobalScope.launch {
            val userInfo = TMAccountDataUtils.getLocalUserInfo()
            if (userInfo == null) {
                TMUtils.runBlockInMainThread {
                    // If the fragment has no context, the block returns before anything is shown
                    // and before failure is invoked.
                    val c = this@D2MyMarketFragment.context ?: return@runBlockInMainThread
                    this@D2MyMarketFragment.showLoadingView(false, null)
                    this@D2MyMarketFragment.showErrorView(true, TMUtils.getDrawableInAPP(R.drawable.error), "登录失效，请重新登陆", {
                        this@D2MyMarketFragment.syncDataWhenFinishActivityLauncher?.launch(DXLoginUtils.launchIntent(context = c))
                    })
                    failure?.invoke()
                }
                return@launch
            }
            D2MarketDataUtils.fetchMyMarketRecords(page, null, userInfo, filterData = emptyMap(), success = { array ->
                if (page == 1) {
                    // An empty first page clears dataArray and reports failure, so a
                    // pull-to-refresh that returns nothing shows the empty view.
                    if (array.isNotEmpty()) {
                        this@D2MyMarketFragment.dataArray = array.toCollection(ArrayList())
                        this@D2MyMarketFragment.reloadData()
                        success?.invoke()
                    } else {
                        this@D2MyMarketFragment.dataArray.clear()
                        this@D2MyMarketFragment.reloadData()
                        failure?.invoke()
                    }
                } else {
                    // An empty later page leaves the size unchanged, which onScrollToBottom reads
                    // as the end of the list.
                    this@D2MyMarketFragment.dataArray.addAll(array)
                    this@D2MyMarketFragment.reloadData()
                    success?.invoke()
                }
                this@D2MyMarketFragment.showErrorView(this@D2MyMarketFragment.dataArray.isEmpty(), null, "还没有发布过，去社区看看吧！", { this@D2MyMarketFragment.syncData(page, success, failure) })
                this@D2MyMarketFragment.showLoadingView(false, null)
            }, fail = { _, msg ->
                failure?.invoke()
                this@D2MyMarketFragment.showLoadingView(false, null)
                if (this@D2MyMarketFragment.dataArray.size == 0 && this@D2MyMarketFragment.isAdded) {
                    this@D2MyMarketFragment.showErrorView(true, ResourcesCompat.getDrawable(this@D2MyMarketFragment.resources, R.drawable.error, null), msg ?: TMLocalizedStringManager.shared().localizedString("networkError"), { this@D2MyMarketFragment.syncData(page, success, failure) })
                }
            })
        }
    }

    /**
     * Time in milliseconds of the last bottom-scroll that was acted on.
     */
    private var lastHandleScrollToBottomTime: Long = 0L
    private var isLoadingMore = false
    override fun onScrollToBottom() {
        // ignore repeated triggers within one second or while a next page is still loading
        val date = System.currentTimeMillis()
        if (date - this.lastHandleScrollToBottomTime < 1000L || this.isLoadingMore) {
            return
        }
        this.lastHandleScrollToBottomTime = date
        // Size before the request, compared in the success callback to tell whether the page added
        // anything.
        val length = this.dataArray.size
        // With fewer than 20 rows, scrolling to the bottom fetches nothing.
        if (length >= 20) {
            val page = this.requestPage + 1
            this.isLoadingMore = true
            this.syncData(page, {
                this.isLoadingMore = false
                // Example: with 40 rows, page 3 is requested and returns nothing, so the size
                // stays 40. The toast shows and requestPage stays 2, so the next scroll asks for
                // page 3 again.
                if (length == this.dataArray.size) {
                    Toast.makeText(this.context, "没有更多了", Toast.LENGTH_SHORT).show()
                } else {
                    this.requestPage = page
                }
            }, {
                this.isLoadingMore = false
            })
        }
    }

    /**
     * Makes the automatic load happen on the first resume only. Later resumes keep the current
     * rows.
     */
    private var hasStarted = false
    override fun onResume() {
        super.onResume()
        // Hides the loading view set in onViewCreated before syncData runs, because syncData shows
        // it again only while dataArray is empty.
        this.showLoadingView(false, null)
        if (!this.hasStarted) {
            this.syncData(1)
            this.hasStarted = true
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registration has to happen during creation under the Activity Result API, so it is done
        // here rather than when the launcher is used.
        this.syncDataWhenFinishActivityLauncher = this.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            this.requestPage = 1
            this.syncData(this.requestPage)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        this.showLoadingView(true, ResourcesCompat.getDrawable(this.resources, R.drawable.loading_background, null))
    }

    /**
     * Section is ignored because numberOfSection is always 1.
     */
    override fun itemCount(section: Int): Int = this.dataArray.size

    override fun onCreatingViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(context).inflate(R.layout.market_cell, parent, false)
        return D2MyMarketCellViewHolder(inflater)
    }

    override val sidePadding: Int get() = TMUIUtils.DPToPX(8f)
    override val verticalPadding: Int get() = TMUIUtils.DPToPX(17f)
    override val backgroundColor: Int get() = DXUIParameterHelper.shared.backgroundColorNormal.tm_toColor()
    override val lineSpacing: Int get() = TMUIUtils.DPToPX(8f)
    override val enableHeaderView: Boolean get() = false

    override fun onBindingViewHolder(holder: RecyclerView.ViewHolder, indexPath: TMIndexPath, realPosition: Int) {
        // Index -1 carries no record, so nothing is bound.
        if (indexPath.item == -1) {
            return
        }
        if (holder !is D2MyMarketCellViewHolder) {
            return
        }
        // getOrNull skips binding if the index is past the end, for example after a delete shrank
        // dataArray.
        val record = this.dataArray.getOrNull(indexPath.item) ?: return
        holder.set(record = record)
        holder.setState(state = record.state)
        holder.setGameMode(text = record.gameMode)
        holder.clickBlock = setClickBlock@{
            val c = this.context ?: return@setClickBlock

            val intent = Intent(c, D2MarketRecordDetailActivity::class.java)
            intent.putExtra("record", record as Serializable)
            startActivity(intent)
        }
        holder.imageView.setOnClickListener {
            // A record without an image URL makes the image tap do nothing.
            val path = record.imageUrl ?: return@setOnClickListener
            TMImagePreviewDialog.show(fragment = this, url = path)
        }
        holder.itemView.setOnLongClickListener {
            // Matches the record's raw state against the enum's rawValue. An unknown state
            // consumes the long press without opening a sheet.
            val recordState = D2MarketRecordState.values().firstOrNull {
                it is TMEnumBase<*> && it.rawValue == record.state
            } ?: return@setOnLongClickListener true
            val c = this.context ?: return@setOnLongClickListener true
            TMAccountDataUtils.getLocalUserInfoAsync listenerBlock@ { userInfo ->
                if (userInfo == null) {
                    Toast.makeText(c, "登录失效，请重新登录", Toast.LENGTH_SHORT).show()
                    return@listenerBlock
                }
                // On success only the local record's state is changed and the list redrawn. The
                // list is not fetched again.
                val raiseupBlock: (newState: D2MarketRecordState) -> Unit = { newState ->
                    D2MarketReqMrg.requestUpdateMyMarketRecordState(
                        id = record.id,
                        state = newState,
                        userInfo = userInfo,
                        success = {
                            TMUtils.runBlockInMainThread {
                                Toast.makeText(c, "更新成功", Toast.LENGTH_SHORT).show()
                                record.state = newState.rawValue
                                this.reloadData()
                            }
                        },
                        fail = { _, msg ->
                            TMUtils.runBlockInMainThread {
                                Toast.makeText(c, msg ?: TMLocalizedStringManager.shared().localizedString("networkError2"), Toast.LENGTH_SHORT).show()
                            }
                        }
                    )
                }
                val items = arrayListOf<TMAlertSheetDialog.Item>()
                val config = TMAlertSheetDialog.Config(titleItem = TMAlertSheetDialog.Item("设置交易状态"))
                // Canceled offers re-open. Open offers mark-closed and cancel. Any other state
                // gets only the delete entry added below.
                if (recordState == D2MarketRecordState.Canceled) {
                    items.add(
                        TMAlertSheetDialog.Item(name = "重新上架", onClickBlock = {
                            raiseupBlock(D2MarketRecordState.Open)
                        })
                    )
                } else if (recordState == D2MarketRecordState.Open) {
                    items.add(
                        TMAlertSheetDialog.Item(name = "交易完成", onClickBlock = {
                            raiseupBlock(D2MarketRecordState.Closed)
                        })
                    )
                    items.add(
                        TMAlertSheetDialog.Item(name = "下架", onClickBlock = {
                            raiseupBlock(D2MarketRecordState.Canceled)
                        })
                    )
                }
                // Delete is offered for every recognised state.
                items.add(
                    TMAlertSheetDialog.Item(name = "删除", color = Color.RED, onClickBlock = {
                        D2MarketReqMrg.requestDeleteMyMarketRecord(
                            id = record.id,
                            userInfo = userInfo,
                            success = {
                                TMUtils.runBlockInMainThread {
                                    Toast.makeText(c, "删除成功", Toast.LENGTH_SHORT).show()
                                    // Removes the record locally instead of reloading, so the
                                    // other rows and the current page stay as they are.
                                    this.dataArray.remove(record)
                                    this@D2MyMarketFragment.reloadData()
                                    // If this was the last record, the empty view appears, and its
                                    // retry restarts from page 1.
                                    this@D2MyMarketFragment.showErrorView(this@D2MyMarketFragment.dataArray.isEmpty(), null, "还没有发布过，去社区看看吧！", {
                                        this@D2MyMarketFragment.requestPage = 1
                                        this@D2MyMarketFragment.syncData(this@D2MyMarketFragment.requestPage)
                                    })
                                }
                            },
                            fail = { _, msg ->
                                TMUtils.runBlockInMainThread {
                                    Toast.makeText(c, msg ?: TMLocalizedStringManager.shared().localizedString("networkError2"), Toast.LENGTH_SHORT).show()
                                }
                            }
                        )
                    })
                )
                TMAlertSheetDialog.show(fragment = this, items = items.toTypedArray(), config = config)
            }
            // Returning true consumes the long press, so the cell's normal click does not also
            // fire.
            return@setOnLongClickListener true
        }
    }

    /**
     * Resets paging and stops the refresh spinner on both success and failure.
     */
    override fun onRefreshing() {
        this.requestPage = 1
        this.syncData(1, {
            this.setRefreshing(false)
        }, {
            this.setRefreshing(false)
        })
    }

    /**
     * One view type, one section and one column, matching the single cell layout created above.
     */
    override fun getItemViewType(indexPath: TMIndexPath): Int = 1
    override fun numberOfSection(): Int = 1
    override val spanCount: Int get() = 1

}
