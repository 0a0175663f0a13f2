// Stands in for the maker's server: written for this project from the app's callers (D2ToolsDataUtils,
// D2SFData, TMAccountDataUtils user saves), not from the maker's code. The home files `d2/json/home_<lang>.json`
// (HOME host), the per-class skill scripts `d2/skill/<slug>.js` (COS host) and the user saves
// `<domain>/user/save-list|save|add-save|delete-save` (ACCT host), kept per Store in memory.
package com.velvotec.stubserver

import java.util.WeakHashMap

/** One saved record of a user (a skill plan or a build), as `d2/user/save-list` lists it. */
class UserSave(val id: String, val type: String, var name: String, var hi: Int, var string: String, val createTime: Long) {
    var updateTime = createTime
    fun toJson() = jsonOf(
        "id" to id, "hi" to hi, "name" to name, "create_time" to createTime, "update_time" to updateTime,
        "valid" to 1, "permission" to 0, "deleted" to false, "originDown" to 0, "string" to string,
        "hot" to 0, "comment" to 0, "thumbsUp" to 0,
    )
}

private val savesByStore = WeakHashMap<Store, LinkedHashMap<String, UserSave>>()

/** The user saves this store holds, keyed "<tmId>/<type>/<id>". */
val Store.userSaves: LinkedHashMap<String, UserSave>
    get() = synchronized(savesByStore) { savesByStore.getOrPut(this) { LinkedHashMap() } }

internal fun StubServer.registerToolRoutes() {
    static("/d2/json/", placeholder = false)
    static("/d2/skill/", placeholder = false)

    for (domain in listOf("d2", "d3")) {
        // GET type; newest first.
        get("/$domain/user/save-list", acctAuth { req, user ->
            val type = req.param("type").orEmpty()
            val list = store.userSaves.filterKeys { it.startsWith("${user.tmId}/$type/") }.values
                .sortedByDescending { it.updateTime }
            acct("0", "", "data" to list.map { it.toJson() })
        })

        // GET type, id.
        get("/$domain/user/save", acctAuth { req, user ->
            val save = store.userSaves["${user.tmId}/${req.param("type")}/${req.param("id")}"]
                ?: return@acctAuth acct("1004", "save not found")
            acct("0", "", "data" to save.toJson())
        })

        // POST id, type, name, hi, string: adds, or replaces the record with the same id.
        post("/$domain/user/add-save", acctAuth { req, user ->
            val type = req.param("type").orEmpty()
            val id = req.param("id")?.takeIf { it.isNotBlank() } ?: store.newId().toString()
            if (type.isEmpty() || req.param("string") == null) return@acctAuth acct("1001", "type and string are required")
            val key = "${user.tmId}/$type/$id"
            val save = store.userSaves[key]?.apply {
                name = req.param("name").orEmpty(); hi = req.int("hi"); string = req.param("string")!!; updateTime = store.now()
            } ?: UserSave(id, type, req.param("name").orEmpty(), req.int("hi"), req.param("string")!!, store.now())
            store.userSaves[key] = save
            acct("0", "", "data" to jsonOf("id" to id))
        })

        // POST type, id.
        post("/$domain/user/delete-save", acctAuth { req, user ->
            store.userSaves.remove("${user.tmId}/${req.param("type")}/${req.param("id")}")
                ?: return@acctAuth acct("1004", "save not found")
            acct()
        })
    }
}
