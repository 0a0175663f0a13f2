/*
 * Shows one item's details in a WebView. A companion builder turns an item entity into an Intent
 * that carries its name, colour, icon, subclass, id and a prebuilt HTML body, and onCreate reads
 * those extras back into fields. The WebView loads a local asset page, and only after that page
 * finishes does the client inject the body, then the icon and then the drop table. Each of these
 * is done by running JavaScript against the elements with ids ava and drops that the injected body
 * creates. A side panel opens the comment list, and the comment count fetched for it is kept in
 * commentCount.
 */
package com.velvotec.d2helper.mainbusiness.item.view

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.constraintlayout.widget.ConstraintLayout

import com.velvotec.d2helper.DXUIParameterHelper
import com.velvotec.d2helper.R
import com.velvotec.d2helper.tm_toColor
import com.velvotec.d2helper.mainbusiness.item.model.D2ItemUtils
import com.velvotec.d2helper.mainbusiness.model.CreatureEntity
import com.velvotec.d2helper.mainbusiness.model.DifficultyEntity
import com.velvotec.d2helper.mainbusiness.model.DropEntity
import com.velvotec.d2helper.mainbusiness.model.ItemEntity
import com.velvotec.d2helper.mainbusiness.model.ItemSubclassEntity
import com.velvotec.d2helper.mainbusiness.ugc.D2CommentListActivity
import com.velvotec.d2helper.mainbusiness.ugc.D2UGCRequestMgr
import com.velvotec.d2helper.mainbusiness.ugc.D2UGCSidePanel
import com.velvotec.d2helper.utils.D2Color
import com.velvotec.d2helper.utils.D2FileUtils
import com.velvotec.tmuikit.activity.TMBaseActivity
import com.velvotec.tmuikit.util.TMUIUtils
import com.velvotec.tmutils.account.TMAccountDataUtils
import com.velvotec.tmutils.extension.base64EncodedString
import com.velvotec.tmutils.extension.tm_safeGet
import com.velvotec.tmutils.utils.TMJsonUtils

/**
 * 用于装备的详细信息
 */
class D2ItemDetailActivity : TMBaseActivity() {

    /**
     * Last count reported by the remote comment request. It stays 0 until that request succeeds
     * and is passed to the comment list when the panel's comment action fires.
     */
    internal var commentCount: Int = 0
    private var name: String? = null
    private var subclassId: String? = null
    private var itemId: Int? = null
    private var color: String? = null
    private var html: String? = null
    private var icon: String? = null
    private var subclass: String? = null

    companion object {
        /**
         * Resolves an item id to an Intent asynchronously. A local copy, if there is one, answers
         * first, and the remote sync runs afterwards in every case; complete is invoked at most
         * once.
         */
        fun startIntent(id: Int, context: Context, complete: (Intent?) -> Unit) {
            // Once any result has been delivered, later remote results or failures are dropped.
            // For example, a local hit delivers its Intent, and the remote item that arrives later
            // is ignored.
            var hasComplete = false

            val invokeCompleteIfNeed: (Intent?) -> Unit = { intent ->
                if (!hasComplete) {
                    complete(intent)
                    hasComplete = true
                }
            }

            // With no local item, a remote null or a sync failure both end in complete(null).
            D2ItemUtils.getLocalItems(arrayOf(id)) { localItems ->
                val localItem = localItems.firstOrNull()
                localItem?.let {
                    invokeCompleteIfNeed(startIntent(it, context))
                }
                // The local item's sign is passed when one exists, and null otherwise.
                D2ItemUtils.syncItem(id, localItem?.sign, null, { remoteItem ->
                    remoteItem?.let {
                        invokeCompleteIfNeed(startIntent(it, context))
                    } ?: run {
                        invokeCompleteIfNeed(null)
                    }
                }, {
                    invokeCompleteIfNeed(null)
                })
            }
        }

        /**
         * Missing strings become empty strings and a missing id becomes 0, which is also the
         * default onCreate reads back.
         */
        internal fun startIntent(item: ItemEntity, context: Context): Intent {
            return Intent(context, D2ItemDetailActivity::class.java).also { intent ->
                intent.putExtra("name", item.name?.value() ?: "")
                intent.putExtra("color", item.color ?: "")
                intent.putExtra("icon", item.icon ?: "")
                intent.putExtra("subclass", item.subclass?.name?.value() ?: "")
                intent.putExtra("subclassId", item.subclass?.id ?: "")
                intent.putExtra("itemId", item.id ?: 0)

                // Rune info is a JSON string whose keys w, id and a fill an HTML block with weapon
                // and armour lines. If the JSON cannot be built, no html extra is added at all.
                if (item.subclassId == "runes") {
                    val infoString = item.info?.value() ?: ""
                    val infoMap = TMJsonUtils.safeBuildJsonObject(infoString)
                    if (infoMap != null) {
                        val weaponString = infoMap.tm_safeGet("w") as? String ?: ""
                        val id = infoMap.tm_safeGet("id") as? String
                        val armor = infoMap.tm_safeGet("a") as? String
                        intent.putExtra(
                            "html",
                            "编号：${id} " +
                                    "<br><br>武器<br><font color=\"#4850b8\">${weaponString}</font>" +
                                    "<br><br>盔甲/头盔/盾牌<br><font color=\"#4850b8\">${armor ?: ""}</font>"
                        )
                    }
                } else {
                    // For other items, the set's info HTML is appended directly after the item's
                    // own info.
                    val setInfo = item.set?.info?.value() ?: ""
                    intent.putExtra("html", (item.info?.value() ?: "") + setInfo)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_d2_webview)

        itemId = intent.getIntExtra("itemId", 0)
        html = intent.getStringExtra("html")
        name = intent.getStringExtra("name")
        color = intent.getStringExtra("color")
        icon = intent.getStringExtra("icon")
        subclass = intent.getStringExtra("subclass")
        subclassId = intent.getStringExtra("subclassId")
        setNavigationBarBackGroundColor(Color.parseColor(DXUIParameterHelper.shared.homePageBarColor))
        setNavigationBarTextColor(Color.parseColor(DXUIParameterHelper.shared.navigationTextColor))
        setTitle(name ?: "")
        // The title colour comes from the item colour string, with an empty string when it is
        // absent.
        setTitleColor(D2Color.itemColor(color ?: ""))
        leftNavigationItems = (
            arrayOf(TMNavigationItem(resources.getDrawable(R.drawable.back),
                Color.parseColor(DXUIParameterHelper.shared.navigationItemColor),
                {
                    finish()
                }))
        )

        val webView = findViewById<WebView>(R.id.webview)
        val layoutParams = webView.layoutParams as? ConstraintLayout.LayoutParams
        // Gives the web content a 20dp margin on each side.
        layoutParams?.marginStart = TMUIUtils.DPToPX(20f)
        (webView.layoutParams as? ConstraintLayout.LayoutParams)?.marginEnd =
            TMUIUtils.DPToPX(20f) //设置右边距为dp20

        webView.webViewClient = object : WebViewClient() {
            // The asset page's DOM must exist before body.innerHTML can be replaced, so all
            // injection waits until this point.
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)

                // The body sits inside a single-quoted JavaScript string, so single quotes are
                // escaped. The img gets the item colour as its class and the id ava, and an empty
                // drops div follows for loadDropsData.
                val htmlContent =
                    "<img class=\"${color}\" id=\"ava\" /> ${html} <br><div id=\"drops\"></div>"
                        .replace("'", "\\'")
                view?.evaluateJavascript(
                    "document.body.innerHTML = " +
                            "'" + htmlContent + "'", null
                )

                // Both the returned bitmap and any bitmap delivered through the callback go to
                // setAvaImage, which ignores null.
                val bitmap = D2FileUtils.getLocalBitmap("items", icon ?: "") {
                    setAvaImage(it)
                }
                setAvaImage(bitmap)

                // Runs after the drops div has been injected, because updateDropTable writes into
                // it.
                loadDropsData()
            }

            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?
            ): Boolean {
                // Returning false lets the WebView load every URL itself.
                return false
            }
        }
        // Needed for every evaluateJavascript injection in this class.
        webView.settings.javaScriptEnabled = true
        webView.settings.blockNetworkImage = false
        webView.setBackgroundColor(DXUIParameterHelper.shared.backgroundColorNormal.tm_toColor())
        webView.loadUrl("file:///android_asset/item.html")

        configureSideUGCView()
    }

    /**
     * itemId is set from getIntExtra before this runs, so the block runs even for the default 0.
     */
    private fun configureSideUGCView() {
        itemId?.let { itemId ->
            val container = findViewById<ConstraintLayout>(R.id.webViewContainer) ?: return
            val sideItems = layoutInflater.inflate(
                R.layout.d2_ugc_side_items,
                container, false
            ) as? D2UGCSidePanel ?: return
            // Only the comment action is enabled, and both counters start at 0.
            sideItems.setEnable(favor = false, comment = true)
            sideItems.setHighlight(favor = false, comment = false)
            sideItems.setNum(0, 0)
            sideItems.commentBlock = {
                val intent = Intent(this, D2CommentListActivity::class.java)
                intent.putExtra("type", "Item")
                intent.putExtra("belongId", itemId)
                intent.putExtra("commentCount", commentCount)
                this.startActivity(intent)
            }

            // A 64dp-wide panel is pinned to the bottom-end corner, 2dp from the edge. Its bottom
            // margin is one twentieth of the window height; for example, 1920px gives 96px.
            val layoutParams = ConstraintLayout.LayoutParams(TMUIUtils.DPToPX(64f), ViewGroup.LayoutParams.WRAP_CONTENT)
            layoutParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
            layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
            layoutParams.marginEnd = TMUIUtils.DPToPX(2f)
            layoutParams.bottomMargin = TMUIUtils.windowHeight() / 20
            container.addView(sideItems, layoutParams)

            // On success, the panel's second number and commentCount both take the count; on
            // failure, they keep 0.
            D2UGCRequestMgr.requestCommentsCount(type = D2UGCRequestMgr.CommentType.Item, belongId = itemId,
                userInfo = TMAccountDataUtils.getLocalUserInfo(), success = {
                    sideItems.setNum(0, it)
                    commentCount = it
                }, fail = {

                })
        }
    }

    /**
     * Local drops render first. The remote sync starts only inside the local callback and
     * re-renders the table only when it returns non-null data.
     */
    private fun loadDropsData() {
        itemId?.let { itemId ->
            D2ItemUtils.getLocalItemDrops(itemId) {
                updateDropTable(it)

                D2ItemUtils.syncRemoteItemDrops(itemId) {
                    it?.let { updateDropTable(it) }
                }
            }
        }
    }

    /**
     * Pivots the drop entries into one row per creature and one column per difficulty, then writes
     * the table into the drops div.
     */
    internal fun updateDropTable(data: List<DropEntity>) {
        val webView = findViewById<WebView>(R.id.webview) ?: return

        val difficulties = mutableSetOf<DifficultyEntity>()
        val creatureInfos = mutableMapOf<CreatureEntity, HashMap<DifficultyEntity, String>>()

        // A drop without a difficulty is skipped entirely. A drop with a difficulty but no
        // creature still adds a column.
        data.forEach { drop ->
            val difficulty = drop.difficulty ?: return@forEach
            difficulties.add(difficulty)

            val creature = drop.creature ?: return@forEach
            // A second drop for the same creature adds to that creature's map; for the same
            // creature and difficulty, the last rate wins.
            creatureInfos[creature]?.let {
                it[difficulty] = drop.rate ?: ""
                return@forEach
            }
            creatureInfos[creature] = hashMapOf(difficulty to (drop.rate ?: ""))
        }

        // Columns are ordered by difficulty id.
        val sortedDifficulties = difficulties.sortedBy { it.id }
        val sortedDifficultyNames = sortedDifficulties.map { it.nameEntity?.value() ?: "" }

        // Rows are ordered by creature id, with a missing id counted as 0. Creatures with equal
        // ids compare equal, so they share one row.
        val sortedCreatureInfos =
            creatureInfos.toSortedMap(Comparator<CreatureEntity?> { o1, o2 -> (o1?.id ?: 0) - (o2?.id ?: 0) })
        val tupleArray = mutableListOf<Pair<String, ArrayList<String>>>()
        for ((k, v) in sortedCreatureInfos) {
            // Creatures without a name get no row.
            val name = k.nameEntity?.value() ?: continue
            tupleArray.add(Pair(
                name, arrayListOf<String>()
            ).also { pair ->
                for (difficulty in sortedDifficulties) {
                    v[difficulty]?.let {
                        // An empty rate shows a tick and a missing difficulty shows a cross. For
                        // example, with difficulties 1 and 2, the map {1:"1:20"} gives "1:20",
                        // "✗", while {1:"1:20", 2:""} gives "1:20", "✓".
                        pair.second.add(if (it.isEmpty()) "✓" else it)
                    } ?: run {
                        pair.second.add("✗")
                    }
                }
            });
        }

        // With no difficulties there are no columns, so the drops div stays empty.
        if (sortedDifficultyNames.isEmpty()) {
            return
        }

        // Attributes use single quotes because the markup is embedded in a double-quoted
        // JavaScript string.
        var html = "<table border='1'><tr><th>BOSS</th>"
        for (item in sortedDifficultyNames) {
            html += "<th>$item</th>"
        }
        html += "</tr>"
        for (dropInfo in tupleArray) {
            html += "<tr>"
            html += "<td align='center'>${dropInfo.first}</td>"
            for (item in dropInfo.second) {
                html += "<td align='center'>$item</td>"
            }
            html += "</tr>"
        }
        html += "</table>"

        webView.evaluateJavascript(
            "var dropDiv = document.querySelector('#drops');" +
                    "dropDiv.innerHTML = \"掉落（数值为MF300时的掉率）" +
                    html + "\"", null
        )
    }

    /**
     * Picks a CSS class from the aspect ratio and sets the icon as a base64 PNG data URL.
     */
    internal fun setAvaImage(bitmap: Bitmap?) {
        val img = bitmap ?: return
        val webView = findViewById<WebView>(R.id.webview) ?: return
        // Nothing is drawn when encoding yields null.
        val base64 = img.base64EncodedString() ?: return
        // Height up to 1.7 times the width uses autoh, or autohs for UI-special subclasses. Taller
        // images use autow; for example, 28x56 gives autow because 56 exceeds 47.6, while 56x84
        // gives autoh.
        val func = if (img.height <= img.width * 1.7) {
            if (ItemSubclassEntity.isUISpecial(subclassId ?: "")) "autohs" else "autoh"
        } else {
            "autow"
        }
        // The class is appended with a leading space, so the colour class set in the injected body
        // is kept.
        webView.evaluateJavascript(
            "var img = document.querySelector('#ava');" +
                    "img.className += ' $func';" +
                    " img.src = 'data:image/png;base64," + base64 + "';", null
        )
    }

}
