// Stands in for the maker's server: written for this project from the app's callers
// (D2UGCRequestMgr, D2UGCModel), not from the maker's code. GAME host `d2/user/...`: comments on
// items (`item`), runewords (`rw`) and builds (`recBD`), their replies and likes.
package com.velvotec.stubserver

import org.json.JSONObject
import java.util.WeakHashMap

class Reply(val id: String, val commentId: String, val content: String, val authorId: String, val toUserId: String?, val time: Long) {
    val thumbs = LinkedHashSet<String>()
}

class Comment(val id: String, val type: String, val belongId: Int, val content: String, val authorId: String, val time: Long) {
    val thumbs = LinkedHashSet<String>()
    /** Newest first. */
    val replies = ArrayList<Reply>()
}

/** The comments one server holds, newest first. */
class CommentData {
    val comments = ArrayList<Comment>()
    fun count(type: String, belongId: Int) = comments.count { it.type == type && it.belongId == belongId }
    fun comment(id: String?) = comments.firstOrNull { it.id == id }
}

private val commentData = WeakHashMap<Store, CommentData>()
val Store.comments: CommentData get() = synchronized(commentData) { commentData.getOrPut(this) { CommentData() } }

const val COMMENT_PAGE = 10
const val REPLY_PAGE = 5

/** Adds a comment as [author] (for tests and the add-comment route). */
fun Store.addComment(type: String, belongId: Int, content: String, author: User): Comment =
    Comment(newId().toString(), type, belongId, content, author.tmId, now()).also { comments.comments.add(0, it) }

fun Store.addReply(comment: Comment, content: String, author: User, toUserId: String?): Reply =
    Reply(newId().toString(), comment.id, content, author.tmId, toUserId, now()).also { comment.replies.add(0, it) }

internal fun StubServer.registerCommentRoutes() {
    get("/d2/user/comments-count") { req ->
        game(store.comments.count(req.param("type").orEmpty(), req.int("belong_id", -1)))
    }

    // GET page (from 1), type, belong_id; a login, when sent, fills is_thumb_up.
    get("/d2/user/comments") { req ->
        val me = store.userFor(req)?.tmId
        val all = store.comments.comments.filter { it.type == req.param("type") && it.belongId == req.int("belong_id", -1) }
        val page = req.int("page", 1).coerceAtLeast(1)
        game(all.drop((page - 1) * COMMENT_PAGE).take(COMMENT_PAGE).map { c ->
            jsonOf("id" to c.id, "content" to c.content, "update_time" to c.time.toString(),
                "thumbs_up" to c.thumbs.size, "is_thumb_up" to if (me in c.thumbs) 1 else 0,
                "author" to authorJson(c.authorId), "replies" to c.replies.take(REPLY_PAGE).map { replyJson(it, me) })
        })
    }

    // GET page (2 and on; the comment carries page 1), c_id.
    get("/d2/user/replies") { req ->
        val me = store.userFor(req)?.tmId
        val c = store.comments.comment(req.param("c_id")) ?: return@get game(listOf<Any>())
        val page = req.int("page", 1).coerceAtLeast(1)
        game(c.replies.drop((page - 1) * REPLY_PAGE).take(REPLY_PAGE).map { replyJson(it, me) })
    }

    post("/d2/user/add-comment", gameAuth { req, user ->
        val content = req.param("content").orEmpty()
        if (content.isBlank()) return@gameAuth game(null, "1001", "content is empty")
        game(store.addComment(req.param("type").orEmpty(), req.int("belong_id", -1), content, user).id)
    })

    post("/d2/user/add-reply", gameAuth { req, user ->
        val c = store.comments.comment(req.param("c_id")) ?: return@gameAuth game(null, "1004", "no such comment")
        val content = req.param("content").orEmpty()
        if (content.isBlank()) return@gameAuth game(null, "1001", "content is empty")
        game(store.addReply(c, content, user, req.param("to_user_id")?.ifEmpty { null }).id)
    })

    get("/d2/user/comment-thumbs-action", gameAuth { req, user ->
        store.comments.comment(req.param("id"))?.thumbs?.add(user.tmId) ?: return@gameAuth game(null, "1004", "no such comment")
        game()
    })
    get("/d2/user/comment-thumbs-cancel", gameAuth { req, user ->
        store.comments.comment(req.param("id"))?.thumbs?.remove(user.tmId) ?: return@gameAuth game(null, "1004", "no such comment")
        game()
    })
    get("/d2/user/reply-thumbs-action", gameAuth { req, user ->
        reply(req)?.thumbs?.add(user.tmId) ?: return@gameAuth game(null, "1004", "no such reply")
        game()
    })
    get("/d2/user/reply-thumbs-cancel", gameAuth { req, user ->
        reply(req)?.thumbs?.remove(user.tmId) ?: return@gameAuth game(null, "1004", "no such reply")
        game()
    })
}

private fun StubServer.reply(req: Req): Reply? =
    store.comments.comment(req.param("c_id"))?.replies?.firstOrNull { it.id == req.param("id") }

private fun StubServer.authorJson(tmId: String?): JSONObject? = tmId?.let { store.users[it] }?.let { store.userJsonSnake(it) }

private fun StubServer.replyJson(r: Reply, me: String?): JSONObject = jsonOf(
    "id" to r.id, "content" to r.content, "author" to authorJson(r.authorId), "to_user" to authorJson(r.toUserId),
    "update_time" to r.time.toString(), "thumbs_up" to r.thumbs.size, "is_thumb_up" to if (me in r.thumbs) 1 else 0,
)
