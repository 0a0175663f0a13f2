/*
 * Shows a two-column grid of tools whose list is fetched remotely, each cell opening either a web
 * page or a native screen. The first load runs from onViewCreated and later ones from
 * pull-to-refresh; both go through loadRemoteTools, which turns the JSON array from
 * D2ToolsDataUtils into ToolsItem entries and swaps them into toolItems. Main-thread work then
 * reloads the grid, hides the loading view, shows a retry error view when nothing came back, and
 * runs the caller's completion. The collection delegate methods read toolItems by position, so
 * toolItems is the one piece of state shared by loading, binding and clicks.
 */
package com.velvotec.d2helper.mainbusiness.tools

import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.velvotec.d2helper.DXUIParameterHelper
import com.velvotec.d2helper.R
import com.velvotec.d2helper.mainbusiness.community.model.D2BuildsDao
import com.velvotec.d2helper.mainbusiness.community.view.build.D2BuildActivity
import com.velvotec.d2helper.mainbusiness.news.D2NewsActivity
import com.velvotec.d2helper.mainbusiness.tools.compose.D2ComposeActivity
import com.velvotec.d2helper.mainbusiness.tools.gear.D2GearActivity
import com.velvotec.d2helper.mainbusiness.tools.quest.D2QuestActivity
import com.velvotec.d2helper.mainbusiness.tools.scene.D2SceneLevelActivity
import com.velvotec.d2helper.mainbusiness.tools.skill.D2SkillPlanActivity
import com.velvotec.d2helper.mainbusiness.tools.slot.D2SlotActivity
import com.velvotec.d2helper.tm_toColor
import com.velvotec.tmuikit.activity.TMNormalWebActivity
import com.velvotec.tmuikit.fragment.TMAlertSheetDialog
import com.velvotec.tmuikit.fragment.TMECollectionDelegate
import com.velvotec.tmuikit.fragment.TMECollectionFragment
import com.velvotec.tmuikit.fragment.TMIndexPath
import com.velvotec.tmuikit.fragment.TMVerticalPicAndTextViewHolder
import com.velvotec.tmuikit.util.TMUIUtils
import com.velvotec.tmuikit.util.tm_renderColor
import com.velvotec.tmutils.TMLocalizedStringManager
import com.velvotec.tmutils.TMUtils
import com.velvotec.tmutils.extension.forEach
import com.velvotec.tmutils.extension.tm_safeGetStringValue
import org.json.JSONArray
import org.json.JSONObject

class D2ToolsContainerFragment: TMECollectionFragment(), TMECollectionDelegate {

    /**
     * The click action is built when the item is made, so it already knows whether to open a URL
     * or route a native id.
     */
    internal class ToolsItem(val name:String, val imgDrawable:Drawable, val clickClosure:()->Unit)
    /**
     * Only loadRemoteTools writes this list, and it replaces the whole contents each time; an
     * empty list decides whether the loading view and the error view show.
     */
    internal val toolItems:ArrayList<ToolsItem> by lazy { arrayListOf() }

    /**
     * Routes a native tool id to its screen. An id not listed here matches no branch and does
     * nothing, because the when has no else.
     */
    internal fun onItemClick(id: String) {
        when(id) {
            "gear" -> startActivity(Intent(this.context, D2GearActivity::class.java))
            "quest" -> startActivity(Intent(this.context, D2QuestActivity::class.java))
            "questSlot" -> startActivity(Intent(this.context, D2SlotActivity::class.java))
            "bd" -> {
                // heroIndex is the position in D2BuildsDao.heroInfo, so the build screen must read
                // heroes in the same order.
                var actionIndex = 0
                val actionArray = D2BuildsDao.heroInfo.map {
                    // The counter is copied into a val so each sheet item's closure keeps its own
                    // number. For three heroes the closures hold 0, 1 and 2, not the final counter
                    // value of 3.
                    val index = actionIndex++
                    TMAlertSheetDialog.Item(it.names.value()) {
                        val intent = Intent(this.context, D2BuildActivity::class.java).apply {
                            putExtra("actionType", "LocalEdit")
                            putExtra("heroIndex", index)
                        }
                        startActivity(intent)
                    }
                }.toTypedArray()
                // Nothing starts at this point; the build screen opens only after the user picks a
                // hero from the sheet.
                TMAlertSheetDialog.show(this, actionArray, TMAlertSheetDialog.Config(titleItem = TMAlertSheetDialog.Item("请选择职业...")))
            }
            "news" -> startActivity(Intent(this.context, D2NewsActivity::class.java))
            "sceneLevel" -> startActivity(Intent(this.context, D2SceneLevelActivity::class.java))
            "skill" -> startActivity(Intent(this.context, D2SkillPlanActivity::class.java))
            "craft" -> {
                // "craft" and "fomula" both open D2ComposeActivity, and only the "type" extra
                // ("craft" or "compose") tells the screen which list to show.
                val intent = Intent(this.context, D2ComposeActivity::class.java).apply {
                    putExtra("type", "craft")
                }
                startActivity(intent)
            }
            "fomula" -> {
                val intent = Intent(this.context, D2ComposeActivity::class.java).apply {
                    putExtra("type", "compose")
                }
                startActivity(intent)
            }
        }
    }

    /**
     * With one section, indexPath.item is used directly as an index into toolItems.
     */
    override fun numberOfSection(): Int {
        return 1
    }

    override fun itemCount(section: Int): Int {
        return this.toolItems.count()
    }

    override fun onCreatingViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Colors and image padding (9dp above and below) are set once when the holder is created,
        // not on every bind.
        val view = LayoutInflater.from(this.context).inflate(R.layout.collection_item_tm_vertical_pic_text_l, parent, false)
        val viewHolder = TMVerticalPicAndTextViewHolder(view)
        view.setBackgroundColor(Color.parseColor(DXUIParameterHelper.shared.backgroundColorCard))
        viewHolder.textView.setTextColor(Color.parseColor(DXUIParameterHelper.shared.textColorNormal))
        val padding = TMUIUtils.DPToPX(9f)
        viewHolder.imageView.setPadding(0, padding, 0, padding)
        return viewHolder
    }

    /**
     * Every cell uses the same layout, so one view type serves all of them.
     */
    override fun getItemViewType(indexPath: TMIndexPath): Int {
        return 1
    }

    override fun onBindingViewHolder(holder: RecyclerView.ViewHolder, indexPath: TMIndexPath, realPosition: Int) {
        val holder = holder
        if (holder !is TMVerticalPicAndTextViewHolder) {
            return
        }
        // getOrNull makes an out-of-range position bind null text and image instead of throwing.
        holder.textView.text = this.toolItems.getOrNull(indexPath.item)?.name
        holder.imageView.setImageDrawable(
            this.toolItems.getOrNull(indexPath.item)?.imgDrawable?.tm_renderColor(
                DXUIParameterHelper.shared.textColorNormal.tm_toColor()
            )
        )
        // The item is looked up again when tapped, so the click runs whatever item sits at this
        // position at that moment.
        holder.clickBlock = {
            this.toolItems.getOrNull(indexPath.item)?.clickClosure?.invoke()
        }
    }

    override fun onRefreshing() {
        // The refresh spinner stops only in the completion callback, which runs after the grid has
        // been reloaded.
        loadRemoteTools {
            this.setRefreshing(false)
        }
    }

    override val enableRefresh: Boolean
        get() = true

    override val backgroundColor: Int
        get() = DXUIParameterHelper.shared.backgroundColorNormal.tm_toColor()

    override val enableHeaderView: Boolean
        get() = false

    override val verticalPadding:Int
        get() = TMUIUtils.DPToPX(16f)

    override val sidePadding: Int
        get() = TMUIUtils.DPToPX(18f)

    override val lineSpacing: Int
        get() = TMUIUtils.DPToPX(16f)

    /**
     * Two columns per row.
     */
    override val spanCount: Int
        get() = 2

    override val itemSpacing: Int
        get() = TMUIUtils.DPToPX(16f)

    fun loadRemoteTools(complete:()->Unit) {
        // The full-screen loading view shows only when the list is empty, so a refresh keeps the
        // old tools visible while it loads.
        if (this.toolItems.isEmpty()) {
            this.showLoadingView(true, TMUIUtils.getDrawable(resources, R.drawable.loading_background))
        }
        // A failed request gives an empty list, so the error view below shows and complete() runs.
        D2ToolsDataUtils.requestRemoteTools { toolArray ->
            val toolArray = toolArray ?: JSONArray()
            // 预处理 begin
            val items = arrayListOf<ToolsItem>()
            // Entries that are not JSON objects are skipped, so they do not become blank cells.
            toolArray.forEach { _, toolJson ->
                val toolJson = (toolJson as? JSONObject) ?: return@forEach
                val name = toolJson.tm_safeGetStringValue("name")
                val url = toolJson.tm_safeGetStringValue("url")
                val nativeID = toolJson.tm_safeGetStringValue("id")
                // The data-URI prefix is removed when present; a bare base64 string passes through
                // unchanged.
                val iconBase64 = toolJson.tm_safeGetStringValue("icon").removePrefix("data:image/png;base64,")
                val bytes = Base64.decode(iconBase64, Base64.DEFAULT)
                // BitmapFactory.decodeByteArray returns null when the bytes are not a decodable
                // image.
                val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.count())
                val bitmapDrawable = BitmapDrawable(this.context?.resources, bitmap)
                val item = ToolsItem(name, bitmapDrawable) {
                    // Context is checked at click time, and a non-blank url takes priority over
                    // the id. For example, an entry with a url and id "gear" opens the web page,
                    // not the gear screen.
                    this@D2ToolsContainerFragment.context?.let {
                        if (url.isNotBlank()) {
                            val intent = Intent(it, TMNormalWebActivity::class.java).apply {
                                putExtra("url", url)
                                putExtra("title", name)
                            }
                            this.startActivity(intent)
                        } else {
                            this.onItemClick(nativeID)
                        }
                    }
                }
                items.add(item)
            }
            // 预处理 end
            this.toolItems.clear()
            this.toolItems.addAll(items)
            // Reloading and toggling views must happen on the main thread, whatever thread the
            // request callback runs on.
            TMUtils.runBlockInMainThread {
                this.reloadData()
                this.showLoadingView(false, null)
                // 如果为空就填充错误占位图
                if (this.toolItems.isEmpty() && this.isAdded) {
                    // isAdded is checked first because resources needs the fragment to be
                    // attached. Retry reloads with an empty completion, since no refresh spinner
                    // needs stopping.
                    this.showErrorView(true, TMUIUtils.getDrawable(resources, R.drawable.error), TMLocalizedStringManager.shared().localizedString("networkError")) {
                        this.loadRemoteTools {}
                    }
                }
                // Runs after the UI update whether the load succeeded or failed.
                complete()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The first load has no spinner to stop, so its completion is empty.
        this.loadRemoteTools {

        }
    }
}
