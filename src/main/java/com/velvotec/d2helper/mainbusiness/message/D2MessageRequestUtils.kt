/*
 * Wraps three GET calls on the game API host. Each goes through request(), which adds the user's
 * id and token as headers and an optional page parameter. It then parses the body as JSON and, on
 * the main thread, passes the "data" field on when "state" is "0" and calls failure otherwise.
 * requestList turns a data array into objects with a per-entry converter and drops entries it
 * cannot convert. requestMessageCount reads a data object holding three counts.
 */
package com.velvotec.d2helper.mainbusiness.message

import android.net.Uri
import com.velvotec.d2helper.mainbusiness.ugc.D2UGCModel
import com.velvotec.d2helper.mainbusiness.ugc.D2UGCUser
import com.velvotec.d2helper.utils.gameAPIHost
import com.velvotec.tmutils.TMDateUtils
import com.velvotec.tmutils.TMUtils
import com.velvotec.tmutils.account.UserInfo
import com.velvotec.tmutils.extension.tm_safeGetString
import com.velvotec.tmutils.extension.tm_safeGetStringValue
import com.velvotec.tmutils.utils.TMHTTPClientManager
import com.velvotec.tmutils.utils.TMJsonUtils
import org.json.JSONArray
import org.json.JSONObject

/**
 * The messages of the signed-in user: comments and replies on what they wrote, likes of it, and the
 * unread count. Callbacks run on the main thread.
 */
class D2MessageRequestUtils {

    /** Unread counts: All is the sum of the comment and like messages. */
    enum class MessageType { All, Comment, Thumb }

    /** rawValue is the comment type the comment API uses. */
    enum class CommentType(val rawValue: String) { Item("item"), RW("rw"), RecBD("recBD"), D4RecBD("d4RecBD") }

    /**
     * The kind of thing that was liked; rawValue is matched against the "type" field.
     */
    enum class MessageThumbType(val rawValue: String) { Comment("comment"), Reply("reply"), RecBD("recBD"), D4RecBD("d4RecBD") }

    /** A comment on the user's content, or a reply (replyId set) to the user's comment. */
    class CommentMessage(
        val commentId: String, val replyId: String?, val commentType: CommentType?, val commentBelongId: Int,
        val content: String?, val sourceBrief: String?, val sender: D2UGCUser, val updateTimeDisplay: String
    )

    /** A like of the user's comment or reply (belonging to thumbBelongType/-Id) or of their build (thumbTypeId). */
    class ThumbMessage(
        val type: MessageThumbType, val thumbTypeId: String, val thumbBelongType: CommentType?, val thumbBelongId: String?,
        val sourceBrief: String?, val sender: D2UGCUser, val updateTimeDisplay: String
    )

    companion object {
        /**
         * page selects which page to ask for, and the converted messages reach success in the
         * server's order.
         */
        fun requestCommentMessage(info: UserInfo, page: Int, success: (List<CommentMessage>) -> Unit, failure: () -> Unit) {
            // An unknown comment_type gives a null commentType rather than dropping the message. A
            // missing belong_id reads as 0, and a missing sender as an empty JSON object.
            requestList("user/comment-messages", info, page, success, failure) { json ->
                CommentMessage(
                    json.tm_safeGetStringValue("comment_id"), json.tm_safeGetString("reply_id"),
                    CommentType.values().firstOrNull { it.rawValue == json.tm_safeGetString("comment_type") },
                    json.optInt("belong_id"), json.tm_safeGetString("content"), json.tm_safeGetString("source_brief"),
                    D2UGCModel.convertUserJsonToObject(json.optJSONObject("sender") ?: JSONObject()),
                    TMDateUtils.timeIntervalToDisplayRecently(json.optLong("update_time"))
                )
            }
        }

        fun requestThumbMessage(info: UserInfo, page: Int, success: (List<ThumbMessage>) -> Unit, failure: () -> Unit) {
            // Here an unknown type drops the whole entry: the converter returns null and
            // requestList skips it.
            requestList("user/thumb-messages", info, page, success, failure) { json ->
                val type = MessageThumbType.values().firstOrNull { it.rawValue == json.tm_safeGetString("type") } ?: return@requestList null
                // A missing update_time reads as 0 before it is turned into the display string.
                ThumbMessage(
                    type, json.tm_safeGetStringValue("type_id"),
                    CommentType.values().firstOrNull { it.rawValue == json.tm_safeGetString("belong_type") },
                    json.tm_safeGetString("belong_id"), json.tm_safeGetString("source_brief"),
                    D2UGCModel.convertUserJsonToObject(json.optJSONObject("sender") ?: JSONObject()),
                    TMDateUtils.timeIntervalToDisplayRecently(json.optLong("update_time"))
                )
            }
        }

        /** success gets the number of unread messages of each type. */
        fun requestMessageCount(info: UserInfo, success: (Map<MessageType, Int>) -> Unit, failure: () -> Unit) {
            // The count call sends no page parameter. A data value that is not a JSON object ends
            // in failure, and missing keys inside it read as 0.
            request("user/message-count", info, null, { data ->
                (data as? JSONObject)?.let { json ->
                    success(mapOf(MessageType.All to json.optInt("all"), MessageType.Comment to json.optInt("comment"), MessageType.Thumb to json.optInt("thumb")))
                } ?: failure()
            }, failure)
        }

        private fun <T> requestList(
            path: String, info: UserInfo, page: Int, success: (List<T>) -> Unit, failure: () -> Unit, convert: (JSONObject) -> T?
        ) {
            // A data value that is not an array counts as an empty list, so success is still
            // called, with no items.
            request(path, info, page, { data ->
                val array = data as? JSONArray ?: JSONArray()
                // Non-object entries and entries the converter rejects are skipped, and the rest
                // keep their order.
                success((0 until array.length()).mapNotNull { index -> array.optJSONObject(index)?.let(convert) })
            }, failure)
        }

        private fun request(path: String, info: UserInfo, page: Int?, success: (Any?) -> Unit, failure: () -> Unit) {
            // The path is appended to the host as already encoded, e.g. host plus
            // "user/comment-messages".
            val builder = Uri.parse(TMHTTPClientManager.gameAPIHost).buildUpon().appendEncodedPath(path)
            // page becomes a string parameter, e.g. 2 gives page=2; null sends no parameters.
            val params = if (page == null) null else hashMapOf("page" to "$page")
            // Every call carries the user's credentials as the tm_id and tm_token headers.
            val headers = hashMapOf("tm_id" to info.tmId, "tm_token" to info.token)
            TMHTTPClientManager.shared().request(TMHTTPClientManager.RequestType.GET, builder.build().toString(), params, headers, {
                // A missing body is parsed as an empty string, and a null json fails the state
                // check below.
                val json = TMJsonUtils.safeBuildJsonObject(it.body?.string() ?: "")
                TMUtils.runBlockInMainThread {
                    // The state read as a string must equal "0"; anything else, including a
                    // missing state, calls failure.
                    if (json?.tm_safeGetString("state") == "0") success(json.opt("data")) else failure()
                }
            }, {
                // Transport errors also reach failure on the main thread, so callers handle both
                // cases in one callback.
                TMUtils.runBlockInMainThread { failure() }
            })
        }
    }
}
