// Stands in for the maker's server: written for this project from the app's callers
// (D2MessageRequestUtils, D2MessageDataMrg), not from the maker's code. GAME host, `d2/user/...`.
package com.velvotec.stubserver

import org.json.JSONArray
import org.json.JSONObject

private const val MESSAGE_PAGE_SIZE = 10

internal fun StubServer.registerMessageRoutes() {
    // GET page; newest first. Asking for page 1 marks that kind as read.
    fun list(kind: String): Handler = gameAuth { req, user ->
        val page = req.int("page", 1).coerceAtLeast(1)
        val mine = store.messages[user.tmId].orEmpty().filter { it.optString("kind") == kind }.asReversed()
        if (page == 1) store.messagesRead.getOrPut(user.tmId) { HashMap() }[kind] = store.now()
        game(JSONArray(mine.drop((page - 1) * MESSAGE_PAGE_SIZE).take(MESSAGE_PAGE_SIZE)))
    }
    get("/d2/user/comment-messages", list("comment"))
    get("/d2/user/thumb-messages", list("thumb"))

    // GET; the messages that came after the user last read their kind.
    get("/d2/user/message-count", gameAuth { _, user ->
        val read = store.messagesRead[user.tmId].orEmpty()
        val unread = store.messages[user.tmId].orEmpty().filter { it.optLong("update_time") >= (read[it.optString("kind")] ?: 0) + 1 }
        game(JSONObject().put("all", unread.size).put("comment", unread.count { it.optString("kind") == "comment" })
            .put("thumb", unread.count { it.optString("kind") == "thumb" }))
    })
}
