// Stands in for the maker's server: written for this project from the app's callers
// (D2ItemRequestManager, D2ItemDao), not from the maker's code. GAME host `d2/...`: signs,
// subclasses, sets, items, hot items, runewords, drops and single items, seeded from
// stubs/server/data/items.json.
package com.velvotec.stubserver

import org.json.JSONArray
import org.json.JSONObject
import java.util.WeakHashMap

/**
 * The item data one server holds. Every change bumps the signs of what it touches (a class id for
 * its subclasses, a subclass id for its items, `sets`, `runewords`, `ItemDrop-<id>`), so the app's
 * sign checks see it.
 */
class ItemData(store: Store) {
    private val seed = store.readObject("items.json")
    val subclasses = seed.optJSONArray("subclasses").objects()
    val items = seed.optJSONArray("items").objects()
    val sets = seed.optJSONArray("sets").objects()
    val runewords = seed.optJSONArray("runewords").objects()
    val difficulties = seed.optJSONArray("difficulties").objects()
    val creatures = seed.optJSONArray("creatures").objects()
    val drops = seed.optJSONArray("drops").objects()
    val hotItems: List<Int> = seed.optJSONArray("hot_items").ints()
    val hotRunewords: List<Int> = seed.optJSONArray("hot_runewords").ints()
    private val versions = HashMap<String, Int>()

    fun sign(key: String): String = "v" + (versions[key] ?: 1)
    fun bump(key: String) { versions[key] = (versions[key] ?: 1) + 1 }

    fun item(id: Int): JSONObject? = items.firstOrNull { it.optInt("id") == id }

    /** Adds or replaces an item and bumps the sign of its subclass. */
    fun putItem(item: JSONObject) {
        items.removeAll { it.optInt("id") == item.optInt("id") }
        items.add(item)
        bump(item.optString("subclass"))
        bump("item-${item.optInt("id")}")
    }

    /** Removes every item of a subclass and bumps its sign (the list then answers empty). */
    fun removeItems(subclass: String) {
        items.removeAll { it.optString("subclass") == subclass }
        bump(subclass)
    }

    /** Sets the drop rate of one item for a creature and difficulty, bumping the item's drop sign. */
    fun putDrop(itemId: Int, difficultyId: Int, creatureId: Int, rate: String) {
        drops.removeAll { it.optInt("item_id") == itemId && it.optInt("difficulty_id") == difficultyId && it.optInt("creature_id") == creatureId }
        drops.add(jsonOf("item_id" to itemId, "difficulty_id" to difficultyId, "creature_id" to creatureId, "rate" to rate))
        bump("ItemDrop-$itemId")
    }

    fun itemSign(id: Int) = sign("item-$id")
}

private val itemData = WeakHashMap<Store, ItemData>()
val Store.items: ItemData get() = synchronized(itemData) { itemData.getOrPut(this) { ItemData(this) } }

internal fun JSONArray?.objects(): MutableList<JSONObject> =
    if (this == null) ArrayList() else (0 until length()).mapNotNull { optJSONObject(it) }.toMutableList()

private fun JSONArray?.ints(): List<Int> = if (this == null) listOf() else (0 until length()).map { optInt(it) }

/** A seed text: a plain string, or an object by language (ko_KR reads en_US, a missing one zh_CN). */
internal fun loc(v: Any?, lang: String?): String? = when (v) {
    is JSONObject -> {
        val l = if (lang == "ko_KR") "en_US" else lang
        (v.opt(l ?: "zh_CN") ?: v.opt("zh_CN")) as? String
    }
    is String -> v
    else -> null
}

internal fun StubServer.registerItemRoutes() {
    // GET id=<signKey>: `sign` and `update_time` carry the same value.
    get("/d2/sign") { req ->
        val s = store.items.sign(req.param("id").orEmpty())
        json(jsonOf("sign" to s, "update_time" to s))
    }

    // GET class, local: bare array of the class's subclasses.
    get("/d2/subclasses") { req ->
        val lang = req.param("local")
        json(store.items.subclasses.filter { it.optString("class") == req.param("class") }.map {
            jsonOf("id" to it.optString("id"), "icon" to it.optString("icon"), "name" to loc(it.opt("name"), lang))
        })
    }

    // GET local: bare array of sets.
    get("/d2/sets") { req ->
        val lang = req.param("local")
        json(store.items.sets.map {
            jsonOf("id" to it.optInt("id"), "name" to loc(it.opt("name"), lang), "info" to loc(it.opt("info"), lang))
        })
    }

    // GET one of sub_class / hero_class / set_id, and local: bare array of items.
    get("/d2/items") { req ->
        val lang = req.param("local")
        val data = store.items
        val chosen = when {
            req.param("sub_class") != null -> data.items.filter { it.optString("subclass") == req.param("sub_class") }
            req.param("hero_class") != null -> data.items.filter { it.optString("hero_class") == req.param("hero_class") }
            req.param("set_id") != null -> data.items.filter { it.has("set_id") && it.optInt("set_id") == req.int("set_id", -1) }
            else -> return@get text("one of sub_class, hero_class, set_id is required", 400)
        }
        json(chosen.map { itemJson(it, lang) })
    }

    // GET local: {"data":[item + comment_count + subclassId]}.
    get("/d2/hot-items") { req ->
        val lang = req.param("local")
        val data = store.items
        json(jsonOf("data" to data.hotItems.mapNotNull { data.item(it) }.map {
            itemJson(it, lang).put("comment_count", store.comments.count("item", it.optInt("id")))
                .put("subclassId", it.optString("subclass"))
        }))
    }

    get("/d2/runewords_list") { req -> json(store.items.runewords.map { runewordJson(it, req.param("local")) }) }

    get("/d2/hot_runewords_list") { req ->
        val data = store.items
        json(jsonOf("data" to data.hotRunewords.mapNotNull { id -> data.runewords.firstOrNull { it.optInt("id") == id } }
            .map { runewordJson(it, req.param("local")) }))
    }

    // GET item_id, local, sign: the drops by difficulty, or only the sign when the given one is current.
    get("/d2/v2/drops") { req ->
        val data = store.items
        val itemId = req.int("item_id", -1)
        val sign = data.sign("ItemDrop-$itemId")
        if (req.param("sign") == sign) return@get json(jsonOf("sign" to sign))
        val lang = req.param("local")
        val mine = data.drops.filter { it.optInt("item_id") == itemId }
        val byDifficulty = data.difficulties.mapNotNull { d ->
            val rows = mine.filter { it.optInt("difficulty_id") == d.optInt("id") }
            if (rows.isEmpty()) null else jsonOf(
                "difficulty_id" to d.optInt("id"), "difficulty_name" to loc(d.opt("name"), lang),
                "drops" to rows.map { r ->
                    val c = data.creatures.firstOrNull { it.optInt("id") == r.optInt("creature_id") }
                    jsonOf("creature_id" to r.optInt("creature_id"), "creature_name" to loc(c?.opt("name"), lang), "rate" to r.optString("rate"))
                })
        }
        json(jsonOf("data" to byDifficulty, "sign" to sign))
    }

    // GET id, local, sign: {"data": item, "sign"}; no data when the given sign is current.
    get("/d2/v2/item") { req ->
        val data = store.items
        val id = req.int("id", -1)
        val item = data.item(id) ?: return@get json(jsonOf("state" to "404", "msg" to "no such item"))
        val sign = data.itemSign(id)
        if (req.param("sign") == sign) return@get json(jsonOf("sign" to sign))
        json(jsonOf("data" to itemJson(item, req.param("local")).put("subclassId", item.optString("subclass")), "sign" to sign))
    }
}

private fun itemJson(it: JSONObject, lang: String?): JSONObject = jsonOf(
    "id" to it.optInt("id"), "color" to it.optString("color"), "level" to it.optInt("level"),
    "icon" to it.optString("icon"), "base_name" to loc(it.opt("base_name"), lang),
    "name" to loc(it.opt("name"), lang), "name_en" to loc(it.opt("name"), "en_US"),
    "info" to loc(it.opt("info"), lang),
)

private fun StubServer.runewordJson(rw: JSONObject, lang: String?): JSONObject {
    val data = store.items
    val runes = rw.optJSONArray("runes").ints().mapIndexedNotNull { order, id ->
        val r = data.item(id) ?: return@mapIndexedNotNull null
        jsonOf("item_id" to id, "order" to order + 1, "rune_level" to r.optInt("level"), "rune_icon" to r.optString("icon"),
            "rune_color" to r.optString("color"), "rune_name" to loc(r.opt("name"), lang),
            "rune_name_en" to loc(r.opt("name"), "en_US"), "rune_info" to loc(r.opt("info"), lang))
    }
    return jsonOf(
        "id" to rw.optInt("id"), "name" to loc(rw.opt("name"), lang),
        "name_zh_CN" to loc(rw.opt("name"), "zh_CN"), "name_zh_TW" to loc(rw.opt("name"), "zh_TW"),
        "name_en_US" to loc(rw.opt("name"), "en_US"), "info" to loc(rw.opt("info"), lang),
        "stuff" to loc(rw.opt("stuff"), lang), "comment_count" to store.comments.count("rw", rw.optInt("id")),
        "runes" to runes,
    )
}
