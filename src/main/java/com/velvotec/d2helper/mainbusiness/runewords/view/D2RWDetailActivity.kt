/*
 * Shows the detail screen for one runeword. The companion builds an Intent whose extras carry the
 * name, material text, info HTML, hyphen-joined rune ids and counts, and the id. onCreate reads
 * those extras into fields before any configure step runs, so the keys used in startIntent and
 * onCreate must match. configureRunes loads the rune items in a coroutine and then builds their
 * cells on the main thread. configureSideUGCView adds a comment panel and requests the comment
 * count, keeping it in commentCount for the comment list screen.
 */
package com.velvotec.d2helper.mainbusiness.runewords.view

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Html
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.velvotec.d2helper.DXUIParameterHelper
import com.velvotec.d2helper.tm_toColor
import com.velvotec.d2helper.R
import com.velvotec.d2helper.mainbusiness.item.model.D2ItemDao
import com.velvotec.d2helper.mainbusiness.item.model.D2ItemUtils
import com.velvotec.d2helper.mainbusiness.model.ItemEntity
import com.velvotec.d2helper.mainbusiness.model.RunewordsEntity
import com.velvotec.d2helper.mainbusiness.ugc.D2CommentListActivity
import com.velvotec.d2helper.mainbusiness.ugc.D2UGCRequestMgr
import com.velvotec.d2helper.mainbusiness.ugc.D2UGCSidePanel
import com.velvotec.d2helper.utils.D2FileUtils
import com.velvotec.tmuikit.activity.TMBaseActivity
import com.velvotec.tmuikit.fragment.TMVerticalPicAndTextViewHolder
import com.velvotec.tmuikit.util.TMUIUtils
import com.velvotec.tmutils.TMUtils
import com.velvotec.tmutils.account.TMAccountDataUtils

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class D2RWDetailActivity : TMBaseActivity() {

    private var name: String? = null
    private var stuff: String? = null
    private var infoHtml: String? = null
    private var runewordsId = 0
    private var runeItemIds = emptyArray<Int>()
    var runeNums = emptyArray<Int>()
    var commentCount = 0
    companion object {

        /**
         * Asks D2ItemUtils for the newest runeword with this id and passes the built Intent to
         * complete. A null success result does not call complete. hasOpened stops the failure
         * callback from calling complete again once success has delivered an Intent. Otherwise a
         * failure falls back to the local entity, or to null when there is none.
         */
        fun startIntent(id: Int, context: Context, complete: (Intent?) -> Unit) {
            var hasOpened = false
            D2ItemUtils.getNewestRunewords(id, null, success@ {
                if (it != null) {
                    complete(startIntent(it, context))
                    hasOpened = true
                }
            },failed@{ local, err ->
                if (hasOpened) {
                    return@failed
                }
                if (local != null) {
                    complete(startIntent(local, context))
                } else {
                    complete(null)
                }
            })
        }

        /**
         * Null fields are replaced by "" or 0, so every extra that onCreate reads is present.
         */
        fun startIntent(rw: RunewordsEntity, context: Context): Intent {
            val intent = Intent(context, D2RWDetailActivity::class.java)
            intent.putExtra("name", rw.name?.value() ?: "")
            intent.putExtra("stuff",  rw.stuff?.value() ?: "")
            intent.putExtra("infoHtml",  rw.info?.value() ?: "")
            intent.putExtra("runeIds",  rw.runeIds ?: "")
            intent.putExtra("runeNums",  rw.runeNums ?: "")
            intent.putExtra("id",  rw.id ?: 0)
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_d2_runewords_detail)
        infoHtml = intent.getStringExtra("infoHtml")
        name = intent.getStringExtra("name")
        stuff = intent.getStringExtra("stuff")
        runewordsId = intent.getIntExtra("id", 0)
        // Splits the "-"-joined strings into Int arrays, and any part that is not a number becomes
        // 0, e.g. "3-x-1" gives [3, 0, 1]. An empty string splits into one "" part, so it yields
        // [0], not an empty array.
        runeNums = intent.getStringExtra("runeNums")?.split("-")?.map { it.toIntOrNull() ?: 0 }?.toTypedArray() ?: emptyArray()
        runeItemIds = intent.getStringExtra("runeIds")?.split("-")?.map { it.toIntOrNull() ?: 0 }?.toTypedArray() ?: emptyArray()
        setNavigationBarBackGroundColor(Color.parseColor(DXUIParameterHelper.shared.homePageBarColor))
        setNavigationBarTextColor(Color.parseColor(DXUIParameterHelper.shared.navigationTextColor))

        setTitle(name ?: "")
        leftNavigationItems = (arrayOf(TMNavigationItem(resources.getDrawable(R.drawable.back), Color.parseColor(DXUIParameterHelper.shared.navigationItemColor), {
            finish()
        })))

        val container = findViewById<ConstraintLayout>(R.id.rw_detail_container)
        container?.setBackgroundColor(DXUIParameterHelper.shared.backgroundColorNormal.tm_toColor())

        // configureRunes reads runeItemIds and runeNums, so these calls must stay after the extras
        // are parsed above.
        configureStuff()
        configureRunes()
        configureInfo()
        configureSideUGCView()
    }

    private fun configureStuff() {
        val tv = findViewById<TextView>(R.id.rd_stuff) ?: return
        tv.text = stuff
    }

    private fun configureRunes() {
        GlobalScope.launch {
            val runeItems = D2ItemDao.getLocalItems(runeItemIds)

            // Keep the runes in the order given by runeItemIds
            val rsRunes = mutableListOf<ItemEntity>()
            // Indexes the loaded items by id so the cells follow runeItemIds order. Items with a
            // null id are dropped, ids with no local item are skipped, and a repeated id adds the
            // same rune twice.
            var dicItm = mutableMapOf<Int, ItemEntity>()
            runeItems.forEach {
                if (it.id != null) {
                    dicItm[it.id!!] = it
                }
            }
            runeItemIds.forEach {
                val lItm =  dicItm[it]
                if (lItm != null) {
                    rsRunes.add(lItm)
                }
            }

            // Views are only touched on the main thread. Clearing the container first leaves only
            // the cells built in this pass.
            TMUtils.runBlockInMainThread {
                val cntr = findViewById<LinearLayout>(R.id.runes_container)
                cntr.removeAllViews()
                rsRunes.forEachIndexed { idx, rune ->
                    val cellView = layoutInflater.inflate(R.layout.collection_item_tm_vertical_pic_text, null)
                    val lItmViewHolder = TMVerticalPicAndTextViewHolder(cellView)
                    rune.icon?.let {
                        // The returned bitmap is set at once, and the callback given to
                        // getLocalBitmap also sets the image view whenever it is invoked.
                        val bitmap = D2FileUtils.getLocalBitmap("items", it) {
                            lItmViewHolder.imageView.setImageBitmap(it)
                        }
                        lItmViewHolder.imageView.setImageBitmap(bitmap)
                    }
                    // Counts are matched by position in rsRunes, not in runeItemIds. When there is
                    // no count at that position, the label ends in "()". A rune named Ist with
                    // count 1 is shown as "Ist(1)".
                    val runeNum = runeNums.getOrNull(idx)?.toString() ?: ""
                    lItmViewHolder.textView.text = (rune.name?.value() ?: "") + "($runeNum)"
                    lItmViewHolder.textView.setTextColor(Color.parseColor("#AA9877"))
                    lItmViewHolder.textView.setTextSize(10f)
                    // Each rune cell is 56dp wide and fills the container's height.
                    cntr.addView(cellView, TMUIUtils.DPToPX(56f), ViewGroup.LayoutParams.MATCH_PARENT)
                }
            }
        }
    }

    private fun configureInfo() {
        val tv = findViewById<TextView>(R.id.rd_info) ?: return
        // Swaps two colour codes in the HTML text before it is parsed. A null infoHtml stays null
        // here and is rendered as an empty string below.
        val html = infoHtml?.replace("#fab100".toRegex(), "#ADFF2F")?.replace("#888".toRegex(), "#808080")
        val spanned = Html.fromHtml(html?: "", Html.FROM_HTML_MODE_COMPACT)
        tv.text = spanned
    }

    private fun configureSideUGCView() {
        // The id is copied once so the click block and the request callback both use the same
        // value.
        val rwId = runewordsId
        val cntr = findViewById<ConstraintLayout>(R.id.rw_detail_container) ?: return
        val sideUGCView = layoutInflater.inflate(R.layout.d2_ugc_side_items, cntr, false)
        // If the inflated root is not a D2UGCSidePanel, no panel is added and no count is
        // requested.
        if (sideUGCView !is D2UGCSidePanel) {
            return
        }
        sideUGCView.setEnable(false, true)
        sideUGCView.setHighlight(favor = false, comment = false)
        sideUGCView.setNum(favor = 0, comment = 0)
        // commentCount is read when the panel is tapped, so the list screen gets the latest count
        // received.
        sideUGCView.commentBlock = {
            val intent = Intent(this, D2CommentListActivity::class.java)
            intent.putExtra("type", "Runewords")
            intent.putExtra("belongId", rwId)
            intent.putExtra("commentCount", commentCount)
            startActivity(intent)
        }

        // Pins the panel to the parent's bottom-end corner, since 0 is the parent id in
        // ConstraintLayout. It is 64dp wide, 2dp from the end, with a bottom margin of one
        // twentieth of the window height: a 1920px window gives 96px.
        val sideLayoutP = ConstraintLayout.LayoutParams(TMUIUtils.DPToPX(64f), ViewGroup.LayoutParams.WRAP_CONTENT)
        sideLayoutP.endToEnd = 0
        sideLayoutP.bottomToBottom = 0
        sideLayoutP.marginEnd = TMUIUtils.DPToPX(2f)
        sideLayoutP.bottomMargin = TMUIUtils.windowHeight() / 20
        cntr.addView(sideUGCView, sideLayoutP)

        D2UGCRequestMgr.requestCommentsCount(
            D2UGCRequestMgr.CommentType.Runewords,
            rwId,
            TMAccountDataUtils.getLocalUserInfo(),
            {
                // On success the panel shows the count and commentCount keeps it. The empty
                // failure block leaves both at their initial zero.
                sideUGCView.setNum(0, it)
                commentCount = it
            },
            {
            }
        )
    }
}
