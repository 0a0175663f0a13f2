// Stands in for the maker's server: written for this project from the app's callers
// (D2MarketReqMrg, D2MarketDataUtils, TMAccountDataUtils.requestCOSUploadSign/-File), not from the
// maker's code. GAME host `d2/market/...`: market records (browse with filters and paging, my records,
// release, state changes, delete), seeded from stubs/server/data/market.json; ACCT host
// `account/res/check-for-update/market-img/...`: the upload signature; COS host `market-img/...`: the
// image upload (PUT) and the uploaded images.
package com.velvotec.stubserver

import org.json.JSONObject
import java.util.WeakHashMap

/** One record, fields as `market/update-record` takes them; `mode` is D2 or D4. */
class MarketRecord(val id: Int, var tmId: String, var mode: String) {
    var mainType = ""
    var subType = ""
    var relatedId = 0
    var priceType = ""
    var priceRelatedId = 0
    var priceCount = 0
    var desc = ""
    var platform = ""
    var roomInfo = ""
    var thirdUrl = ""
    var image = ""
    var seasonal = 0
    var hardcore = 0
    var state = "REVIEWING"
    var createTime = 0L
    var updateTime = 0L

    fun set(p: (String) -> String?) {
        p("main_type")?.let { mainType = it }
        p("sub_type")?.let { subType = it }
        p("related_id")?.let { relatedId = it.toIntOrNull() ?: 0 }
        p("price_type")?.let { priceType = it }
        p("price_related_id")?.let { priceRelatedId = it.toIntOrNull() ?: 0 }
        p("price_count")?.let { priceCount = it.toIntOrNull() ?: 0 }
        p("desc")?.let { desc = it }
        p("platform")?.let { platform = it }
        p("room_info")?.let { roomInfo = it }
        p("third_url")?.let { thirdUrl = it }
        p("image")?.let { image = it }
        p("seasonal")?.let { seasonal = if (it == "1") 1 else 0 }
        p("hardcore")?.let { hardcore = if (it == "1") 1 else 0 }
    }

    /** Listed against the per-user limit: what is for sale or waiting to be. */
    val isListed get() = state == "OPEN" || state == "REVIEWING"
}

class MarketData(store: Store) {
    private val seed = store.readObject("market.json")
    /** Open or reviewing records one user may hold; one more is refused with state "2007". */
    val limit = seed.optInt("limit", 5)
    val pageSize = seed.optInt("page_size", 10)
    /** My records come 20 a page: D2MyMarketFragment asks for the next page once it holds 20. */
    val myPageSize = seed.optInt("my_page_size", 20)
    /** Newest first. */
    val records = ArrayList<MarketRecord>()
    /** Upload path (`market-img/d2/<name>`) -> the signature handed out for it. */
    val signs = HashMap<String, String>()

    init {
        seed.optJSONArray("sellers").objects().forEach { o ->
            val id = o.getString("tmId")
            if (store.users[id] == null) store.users[id] = User(id, null, null, o.optString("nickName"), o.optString("avatarId", "1"), store.now()).apply {
                verified = o.optInt("verified"); battleTag = o.optString("battleTag"); battlenetRegion = o.optString("battlenetRegion")
            }
        }
        seed.optJSONArray("records").objects().forEach { o ->
            records.add(MarketRecord(store.newId(), o.getString("tm_id"), o.optString("mode", "D2")).apply {
                set { k -> if (o.has(k)) o.get(k).toString() else null }
                state = o.optString("state", "OPEN")
                createTime = o.optLong("time"); updateTime = createTime
            })
        }
        records.sortByDescending { it.updateTime }
    }

    fun record(id: Int) = records.firstOrNull { it.id == id }
    fun listedCount(tmId: String) = records.count { it.tmId == tmId && it.isListed }
}

private val marketData = WeakHashMap<Store, MarketData>()
val Store.market: MarketData get() = synchronized(marketData) { marketData.getOrPut(this) { MarketData(this) } }

/** Test hook (a moderator): a reviewed record becomes OPEN, or REJECTED. */
fun Store.reviewMarketRecord(id: Int, approve: Boolean) = synchronized(this) {
    market.record(id)?.let { it.state = if (approve) "OPEN" else "REJECTED" }
}

/** The filters `market/records` takes, each matched exactly when sent. */
private val filters: List<Pair<String, (MarketRecord) -> String>> = listOf(
    "main_type" to { r -> r.mainType }, "sub_type" to { r -> r.subType },
    "related_id" to { r -> r.relatedId.toString() }, "price_type" to { r -> r.priceType },
    "platform" to { r -> r.platform }, "state" to { r -> r.state },
    "seasonal" to { r -> r.seasonal.toString() }, "hardcore" to { r -> r.hardcore.toString() },
    "tm_id" to { r -> r.tmId },
)

internal fun StubServer.registerMarketRoutes() {
    store.market

    // GET page (from 1), local, mode D2|D4|ALL, any of the filters; a login is optional.
    get("/d2/market/records") { req ->
        val found = store.market.records.filter { r ->
            (req.param("mode").let { it == null || it == "ALL" || it == r.mode }) &&
                filters.all { (key, value) -> req.param(key).let { it == null || it == value(r) } }
        }
        game(page(found, req).map { recordJson(it, req.param("local")) })
    }

    get("/d2/market/record") { req ->
        val r = store.market.record(req.int("id", -1)) ?: return@get game(null, "2004", "record not found")
        game(recordJson(r, req.param("local")))
    }

    // GET page, local, mode; every state of the caller's own records.
    get("/d2/market/my-records", gameAuth { req, user ->
        val mine = store.market.records.filter { r -> r.tmId == user.tmId && req.param("mode").let { it == null || it == "ALL" || it == r.mode } }
        game(page(mine, req, store.market.myPageSize).map { recordJson(it, req.param("local")) })
    })

    // POST the record's fields (see MarketRecord.set); with id, the caller's record is changed and
    // goes back to review. A new record starts REVIEWING, and is refused past the listing limit.
    post("/d2/market/update-record", gameAuth { req, user ->
        val mode = req.param("mode")
        if (mode != "D2" && mode != "D4") return@gameAuth game(null, "2001", "unknown mode")
        if (req.param("main_type").isNullOrEmpty() || req.param("price_type").isNullOrEmpty()) return@gameAuth game(null, "2001", "main_type and price_type are required")
        val data = store.market
        val r = req.param("id")?.let { id ->
            data.record(id.toIntOrNull() ?: -1)?.takeIf { it.tmId == user.tmId } ?: return@gameAuth game(null, "2004", "record not found")
        } ?: run {
            if (data.listedCount(user.tmId) >= data.limit) return@gameAuth game(null, "2007", "too many records on sale")
            MarketRecord(store.newId(), user.tmId, mode).also { it.createTime = store.now(); data.records.add(0, it) }
        }
        r.mode = mode
        r.set { req.param(it) }
        r.state = "REVIEWING"
        r.updateTime = store.now()
        game(r.id)
    })

    // GET id, state: OPEN (relisting a CANCELED one, within the limit), CLOSED or CANCELED (an OPEN one).
    get("/d2/market/update-record-state", gameAuth { req, user ->
        val data = store.market
        val r = data.record(req.int("id", -1))?.takeIf { it.tmId == user.tmId } ?: return@gameAuth game(null, "2004", "record not found")
        val to = req.param("state")
        val allowed = when (to) {
            "OPEN" -> r.state == "CANCELED"
            "CLOSED", "CANCELED" -> r.state == "OPEN"
            else -> false
        }
        if (!allowed) return@gameAuth game(null, "2005", "cannot change ${r.state} to $to")
        if (to == "OPEN" && data.listedCount(user.tmId) >= data.limit) return@gameAuth game(null, "2007", "too many records on sale")
        r.state = to!!
        r.updateTime = store.now()
        game()
    })

    get("/d2/market/delete-record", gameAuth { req, user ->
        val data = store.market
        val r = data.record(req.int("id", -1))?.takeIf { it.tmId == user.tmId } ?: return@gameAuth game(null, "2004", "record not found")
        data.records.remove(r)
        game()
    })

    // ACCT: the signature for one upload path, sent back as the PUT's Authorization header.
    prefix("GET", "/account/res/check-for-update/market-img/", acctAuth { req, user ->
        val path = "market-img/" + req.rest
        val sign = "sign-" + "${user.tmId}:$path:${store.newId()}".hashCode().toUInt().toString(16)
        store.market.signs[path] = sign
        json(jsonOf("SaveAsJson" to jsonOf("Signature" to sign, "Response" to "0")))
    })

    // COS: the upload itself, a JPEG under a path signed above; then served by the static route.
    prefix("PUT", "/market-img/") { req ->
        val path = req.path.removePrefix("/")
        if (req.header("Authorization").let { it == null || it != store.market.signs[path] }) return@prefix text("bad signature", 403)
        if (req.body.size < 3 || req.body[0] != 0xFF.toByte() || req.body[1] != 0xD8.toByte()) return@prefix text("not a JPEG", 400)
        store.market.signs.remove(path)
        store.blobs[path] = req.body
        text("")
    }
    static("/market-img/")
}

private fun StubServer.page(list: List<MarketRecord>, req: Req, size: Int = store.market.pageSize): List<MarketRecord> {
    return list.drop((req.int("page", 1).coerceAtLeast(1) - 1) * size).take(size)
}

/** A record as the app reads it: names in the asked language, the publisher in snake_case. */
private fun StubServer.recordJson(r: MarketRecord, lang: String?): JSONObject {
    val items = store.items
    fun itemName(id: Int) = loc(items.item(id)?.opt("name"), lang)
    val name = when {
        r.mainType == "RUNEWORDS" -> loc(items.runewords.firstOrNull { it.optInt("id") == r.relatedId }?.opt("name"), lang)
        r.relatedId > 0 -> itemName(r.relatedId)
        else -> null
    }
    val author = store.users[r.tmId]
    return jsonOf(
        "id" to r.id, "desc" to r.desc, "state" to r.state, "platform" to r.platform, "author" to author?.nickName.orEmpty(),
        "image" to r.image, "main_type" to r.mainType, "sub_type" to r.subType, "related_id" to r.relatedId,
        "price_type" to r.priceType, "price_related_id" to r.priceRelatedId,
        "price_type_name" to (if (r.priceRelatedId > 0) itemName(r.priceRelatedId) else null).orEmpty(),
        "price_count" to r.priceCount, "room_info" to r.roomInfo, "tm_id" to r.tmId,
        "update_time" to r.updateTime, "create_time" to r.createTime, "third_url" to r.thirdUrl, "name" to name.orEmpty(),
        "seasonal" to r.seasonal, "hardcore" to r.hardcore, "gameMode" to r.mode,
        "author_info" to author?.let { store.userJsonSnake(it) },
    )
}
