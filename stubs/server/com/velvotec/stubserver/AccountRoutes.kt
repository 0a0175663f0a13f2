// Stands in for the maker's server: written for this project from the app's callers
// (TMAccountDataUtils, UserInfo), not from the maker's code. ACCT host, `account/...`.
package com.velvotec.stubserver

internal fun StubServer.registerAccountRoutes() {
    // POST type, value, source. The code goes to the log in place of an SMS or e-mail.
    post("/account/send-verification") { req ->
        val value = req.param("value")?.trim().orEmpty()
        if (value.isEmpty()) return@post acct("1001", "value is required")
        store.issueCode(value)
        acct()
    }

    // POST value, code and/or password (MD5 hex). First login by code creates the user ("register").
    post("/account/login") { req ->
        val value = req.param("value")?.trim().orEmpty()
        val code = req.param("code")
        val password = req.param("password")?.lowercase()
        if (value.isEmpty()) return@post acct("1001", "value is required")
        var registered = false
        val user = when {
            !code.isNullOrEmpty() -> {
                if (store.pendingCodes[value] != code) return@post acct("1009", "wrong or expired verification code")
                store.pendingCodes.remove(value)
                store.userByValue(value) ?: store.createUser(value).also { registered = true }
            }
            !password.isNullOrEmpty() -> store.userByValue(value)?.takeIf { it.password != null && it.password == password }
                ?: return@post acct("1009", "wrong account or password")
            else -> return@post acct("1001", "code or password is required")
        }
        acct("0", if (registered) "register" else "", "token" to store.issueToken(user),
            "userinfo" to store.userJson(user).toString())
    }

    // GET id; the caller's own or another user's (a market record's publisher).
    get("/account/userinfo", acctAuth { req, _ ->
        val other = store.users[req.param("id").orEmpty()] ?: return@acctAuth acct("1004", "user not found")
        acct("0", "", "userInfo" to store.userJson(other))
    })

    // POST any of nick_name, avatar_id, password (MD5 hex), battletag, battlenet_region.
    post("/account/update", acctAuth { req, user ->
        req.param("nick_name")?.let { if (it.isBlank()) return@acctAuth acct("1001", "nickname is empty"); user.nickName = it.trim() }
        req.param("avatar_id")?.let { user.avatarId = it }
        req.param("password")?.let { user.password = it.lowercase() }
        req.param("battletag")?.let { user.battleTag = it }
        req.param("battlenet_region")?.let { user.battlenetRegion = it }
        acct("0", "", "userInfo" to store.userJson(user))
    })

    get("/account/delete-user", acctAuth { _, user ->
        store.deleteUser(user.tmId)
        acct()
    })

    // GET source (anheihe), platform (Android). Items read by TMAccountDataUtils: type, desc, expire, level, extra.
    get("/account/user-privileges", acctAuth { req, user ->
        acct("0", "", "data" to store.privilegesOf(user.tmId, req.param("source")).map { it.toJson() })
    })
}
