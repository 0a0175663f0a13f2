// Stands in for the maker's server: written for this project from the app's callers, not from
// the maker's code. All state in memory, seeded from the JSON files in stubs/server/data.
package com.velvotec.stubserver

import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener
import java.io.File
import java.security.SecureRandom

class User(val tmId: String, var phone: String?, var email: String?, var nickName: String, var avatarId: String, val createTime: Long) {
    var verified = 0
    var battleTag = ""
    var battlenetRegion = ""
    var battlenetVerified = 0
    /** MD5 hex as the app sends it, or null. */
    var password: String? = null
}

/** A privilege as `account/user-privileges` lists it; times in epoch seconds. */
class Privilege(val type: String, val source: String, val start: Long, val expire: Long, val level: Int = 1, val desc: String = "", val extra: String = "") {
    fun toJson() = jsonOf("type" to type, "desc" to desc, "start_time" to start, "expire" to expire, "level" to level, "extra" to extra)
}

/**
 * The server's state. Every request runs under `synchronized(store)` (see StubServer.dispatch), so
 * route code may read and write these maps freely; tests calling in from outside should do the same
 * or use the methods here, which lock.
 */
class Store(val dataDir: File = File(System.getProperty("stub.data") ?: "stubs/server/data")) {
    val users = LinkedHashMap<String, User>()
    /** token -> tmId */
    val tokens = HashMap<String, String>()
    /** value (phone/e-mail) -> code not used yet */
    val pendingCodes = HashMap<String, String>()
    private val lastCodes = HashMap<String, String>()
    val privileges = HashMap<String, MutableList<Privilege>>()
    /** Uploaded files by path without the leading slash (e.g. `market-img/d2/x.jpg`); served by static routes. */
    val blobs = HashMap<String, ByteArray>()
    /** Messages for each user (tmId -> newest last): `kind` "comment" or "thumb", fields as MessageRoutes lists them. */
    val messages = HashMap<String, MutableList<JSONObject>>()
    /** tmId -> when the user last read each kind of message ("comment"/"thumb" -> epoch seconds). */
    val messagesRead = HashMap<String, MutableMap<String, Long>>()
    private val random = SecureRandom()
    private var nextUserId = 10001
    private var nextId = 1

    init {
        loadUsers()
    }

    fun now(): Long = System.currentTimeMillis() / 1000

    /** A fresh number for any record a route group creates. */
    @Synchronized fun newId(): Int = nextId++

    // ---- seed files ----

    /** A file under the data dir (null if missing or outside it). */
    fun dataFile(rel: String): File? {
        val f = File(dataDir, rel).canonicalFile
        return if (f.isFile && f.path.startsWith(dataDir.canonicalPath + File.separator)) f else null
    }

    /** Parsed JSON (JSONObject / JSONArray / ...) of a data file, or null when it is missing. */
    fun readJson(rel: String): Any? = dataFile(rel)?.let { JSONTokener(it.readText()).nextValue() }

    fun readArray(rel: String): JSONArray = readJson(rel) as? JSONArray ?: JSONArray()
    fun readObject(rel: String): JSONObject = readJson(rel) as? JSONObject ?: JSONObject()

    private fun loadUsers() {
        val arr = readArray("users.json")
        for (i in 0 until arr.length()) {
            val o = arr.getJSONObject(i)
            val id = o.optString("tmId").ifEmpty { (nextUserId++).toString() }
            id.toIntOrNull()?.let { if (it >= nextUserId) nextUserId = it + 1 }
            val u = User(id, o.opt("phone") as? String, o.opt("email") as? String, o.optString("nickName", "User$id"),
                o.optString("avatarId", "1"), o.optLong("createTime", now()))
            u.verified = o.optInt("verified"); u.battleTag = o.optString("battleTag")
            u.battlenetRegion = o.optString("battlenetRegion"); u.battlenetVerified = o.optInt("battlenetVerified")
            u.password = o.opt("password") as? String
            users[id] = u
            (o.opt("token") as? String)?.let { tokens[it] = id }
            if (o.optLong("memberUntil") > 0) grantMembership(id, o.optLong("memberUntil"))
        }
    }

    // ---- accounts ----

    @Synchronized fun issueCode(value: String): String {
        val code = String.format("%06d", random.nextInt(1_000_000))
        pendingCodes[value] = code
        lastCodes[value] = code
        println("[stub-server] verification code for $value: $code")
        return code
    }

    /** Test hook: the last code sent to a phone number or e-mail address (kept after use). */
    @Synchronized fun lastCode(value: String): String? = lastCodes[value]

    @Synchronized fun userByValue(value: String): User? = users.values.firstOrNull { it.phone == value || it.email == value }

    @Synchronized fun createUser(value: String): User {
        val id = (nextUserId++).toString()
        val isEmail = value.contains('@')
        return User(id, if (isEmail) null else value, if (isEmail) value else null, "User$id", "1", now()).also { users[id] = it }
    }

    @Synchronized fun issueToken(user: User): String {
        val token = ByteArray(16).also { random.nextBytes(it) }.joinToString("") { "%02x".format(it) }
        tokens[token] = user.tmId
        return token
    }

    /** The user whose token this is, when the id matches too; else null. */
    @Synchronized fun userFor(tmId: String?, token: String?): User? {
        if (tmId.isNullOrEmpty() || token.isNullOrEmpty() || tokens[token] != tmId) return null
        return users[tmId]
    }

    fun userFor(req: Req): User? = userFor(req.tmId, req.token)

    @Synchronized fun deleteUser(tmId: String) {
        users.remove(tmId)
        tokens.values.removeAll { it == tmId }
        privileges.remove(tmId)
    }

    /** Test hook (billing is never paid here): grant a membership that ends at [endTime] (epoch seconds). */
    @Synchronized fun grantMembership(tmId: String, endTime: Long, source: String = "anheihe") {
        privileges.getOrPut(tmId) { ArrayList() }.add(Privilege("member", source, now(), endTime, desc = "member"))
    }

    @Synchronized fun privilegesOf(tmId: String, source: String? = null): List<Privilege> =
        privileges[tmId].orEmpty().filter { source.isNullOrEmpty() || it.source == source }

    @Synchronized fun isMember(tmId: String): Boolean = privileges[tmId].orEmpty().any { it.type == "member" && it.expire > now() }

    /** The user as account/login and account/userinfo give it (camelCase keys; absent phone/e-mail left out). */
    fun userJson(u: User): JSONObject = jsonOf(
        "tmId" to u.tmId, "phone" to u.phone, "email" to u.email, "nickName" to u.nickName, "avatarId" to u.avatarId,
        "verified" to u.verified, "createTime" to u.createTime.toString(), "battleTag" to u.battleTag,
        "battlenetRegion" to u.battlenetRegion, "battlenetVerified" to u.battlenetVerified,
        "memberAndroid" to if (isMember(u.tmId)) 1 else 0,
    )

    /** The user as GAME comments and market records embed it (snake_case keys). */
    fun userJsonSnake(u: User): JSONObject = jsonOf(
        "tm_id" to u.tmId, "avatar_id" to u.avatarId, "nick_name" to u.nickName,
        "battle_tag" to u.battleTag, "battlenet_region" to u.battlenetRegion,
    )

    /** Tells a user of a comment, reply or like on what they wrote (no message to oneself). */
    @Synchronized fun addMessage(toTmId: String?, fromTmId: String, kind: String, message: JSONObject) {
        if (toTmId == null || toTmId == fromTmId) return
        val sender = users[fromTmId] ?: return
        message.put("kind", kind).put("sender", userJsonSnake(sender)).put("update_time", now())
        messages.getOrPut(toTmId) { ArrayList() }.add(message)
    }
}
