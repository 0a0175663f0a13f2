// Stands in for the maker's server: written for this project from the app's callers (D2ComRequestUtils,
// TMAccountDataUtils release calls), not from the maker's code. GAME host `d2/rec_build_list|rec_build_query|
// rec_build` and `d2/user/thumbs-up-build(-cancel)`; ACCT host `d2/user/released-build-list|update-build|
// delete-build`. Builds are seeded from data/builds.json and kept per Store in memory.
package com.velvotec.stubserver

import java.net.URLEncoder
import java.util.WeakHashMap

/** Review state of a published build, as `valid` lists it. */
const val BUILD_REJECTED = -1
const val BUILD_REVIEWING = 0
const val BUILD_RELEASED = 1
const val REC_BUILD_PAGE = 5

class RecBuild(val id: Int, var hi: Int, var name: String, val author: String, val authorId: String?, var updateTime: Long) {
    var player = ""
    var pet = ""
    var skill = ""
    var hot = 0
    var valid = BUILD_RELEASED
    val thumbs = LinkedHashSet<String>()
    /** Likes counted before this server started (seed data). */
    var seedThumbs = 0
    val thumbsUp get() = seedThumbs + thumbs.size
}

private val buildsByStore = WeakHashMap<Store, LinkedHashMap<Int, RecBuild>>()

/** The published builds this store holds, by id (seeded on first use). */
val Store.recBuilds: LinkedHashMap<Int, RecBuild>
    get() = synchronized(buildsByStore) { buildsByStore.getOrPut(this) { seedBuilds() } }

private fun enc(s: String) = URLEncoder.encode(s, "UTF-8")

private fun Store.seedBuilds(): LinkedHashMap<Int, RecBuild> {
    val map = LinkedHashMap<Int, RecBuild>()
    val arr = readArray("builds.json")
    for (i in 0 until arr.length()) {
        val o = arr.getJSONObject(i)
        // Seed ids are fixed (no store lock is taken while the seeding holds buildsByStore).
        val id = 1001 + i
        map[id] = RecBuild(id, o.getInt("hero_index"), o.getString("name"), o.optString("author"), null,
            now() - o.optLong("age")).apply {
            player = enc(o.optJSONObject("player")?.toString() ?: "{}")
            pet = enc(o.optJSONObject("pet")?.toString() ?: "{}")
            skill = enc(o.optJSONObject("skill")?.toString() ?: "{\"heroIndex\":$hi}")
            hot = o.optInt("hot"); seedThumbs = o.optInt("thumbs_up")
        }
    }
    return map
}

/** Test hook: the reviewer's decision on a published build. */
fun Store.reviewBuild(id: Int, valid: Int) = synchronized(this) { recBuilds[id]?.valid = valid }

internal fun StubServer.registerCommunityRoutes() {
    fun listJson(b: RecBuild, me: String?) = jsonOf(
        "id" to b.id, "hero_index" to b.hi, "name" to b.name, "author" to b.author,
        "update_time" to b.updateTime.toString(), "thumbs_up" to b.thumbsUp,
        "isThumbsUp" to if (me in b.thumbs) 1 else 0, "hot" to b.hot,
        "comment" to store.comments.count("recBD", b.id),
    )

    /** Released builds matching the keyword, in the asked order, one page of them. */
    fun page(req: Req): List<RecBuild> {
        val kw = req.param("keyword").orEmpty().trim()
        val all = store.recBuilds.values.filter { it.valid == BUILD_RELEASED && (kw.isEmpty() || it.name.contains(kw, true)) }
        val sorted = when (req.param("order_type")) {
            "hot" -> all.sortedByDescending { it.hot }
            "thumbs" -> all.sortedByDescending { it.thumbsUp }
            else -> all.sortedByDescending { it.updateTime }
        }
        val p = req.int("page", 1).coerceAtLeast(1)
        return sorted.drop((p - 1) * REC_BUILD_PAGE).take(REC_BUILD_PAGE)
    }

    get("/d2/rec_build_list") { req -> json(page(req).map { listJson(it, store.userFor(req)?.tmId) }) }
    get("/d2/rec_build_query") { req -> json(jsonOf("data" to page(req).map { listJson(it, store.userFor(req)?.tmId) })) }

    // Any build by id, the owner's unreviewed ones too (my releases open them); a read counts as a view.
    get("/d2/rec_build") { req ->
        val b = store.recBuilds[req.int("id", -1)] ?: return@get json(jsonOf(), 404)
        b.hot++
        json(jsonOf("name" to b.name, "hero_index" to b.hi, "skill" to b.skill, "player" to b.player,
            "pet" to b.pet, "thumbs_up" to b.thumbsUp))
    }

    get("/d2/user/thumbs-up-build", gameAuth { req, user ->
        val b = store.recBuilds[req.int("id", -1)] ?: return@gameAuth game(null, "1004", "no such build")
        if (b.thumbs.add(user.tmId)) game() else game(null, "2002", "already liked")
    })
    get("/d2/user/thumbs-up-build-cancel", gameAuth { req, user ->
        val b = store.recBuilds[req.int("id", -1)] ?: return@gameAuth game(null, "1004", "no such build")
        if (b.thumbs.remove(user.tmId)) game() else game(null, "2003", "not liked")
    })

    // GET local: the caller's published builds in every review state, newest first.
    get("/d2/user/released-build-list", acctAuth { _, user ->
        val mine = store.recBuilds.values.filter { it.authorId == user.tmId }.sortedByDescending { it.updateTime }
        acct("0", "", "data" to mine.map {
            jsonOf("id" to it.id.toString(), "hi" to it.hi, "name" to it.name, "update_time" to it.updateTime,
                "valid" to it.valid, "thumbs_up" to it.thumbsUp, "hot" to it.hot,
                "comment_count" to store.comments.count("recBD", it.id))
        })
    })

    // POST hi, name, p_data, pet_data, skill_data, id (only to update one's own): either way it goes to review.
    post("/d2/user/update-build", acctAuth { req, user ->
        val name = req.param("name").orEmpty()
        if (name.isBlank() || req.param("p_data") == null) return@acctAuth acct("1001", "name and p_data are required")
        val b = if (req.param("id").isNullOrEmpty()) {
            val id = store.newId() + 5000
            RecBuild(id, req.int("hi"), name, user.nickName, user.tmId, store.now()).also { store.recBuilds[id] = it }
        } else {
            store.recBuilds[req.int("id", -1)]?.takeIf { it.authorId == user.tmId }
                ?: return@acctAuth acct("1004", "no such build")
        }
        b.hi = req.int("hi"); b.name = name; b.updateTime = store.now()
        b.player = req.param("p_data").orEmpty(); b.pet = req.param("pet_data").orEmpty(); b.skill = req.param("skill_data").orEmpty()
        b.valid = BUILD_REVIEWING
        acct("0", "", "data" to jsonOf("id" to b.id.toString()))
    })

    post("/d2/user/delete-build", acctAuth { req, user ->
        val b = store.recBuilds[req.int("id", -1)]?.takeIf { it.authorId == user.tmId }
            ?: return@acctAuth acct("1004", "no such build")
        store.recBuilds.remove(b.id)
        acct()
    })
}
