/*
 * Turns server JSON for a list of comments into D2UGCComment objects, each with its author and its
 * replies. convertCommentJSONArrayToArray walks the array, builds the author with
 * convertUserJsonToObject and the replies with convertReplyJSONArrayToArray. That function hands
 * each reply object, together with the parent comment's id, to the private
 * convertReplyJsonToObject. Malformed entries are skipped or given default values, so the rest of
 * the list still converts. No state is kept; all work is done in companion functions.
 */
package com.velvotec.d2helper.mainbusiness.ugc

import com.velvotec.tmutils.TMDateUtils
import com.velvotec.tmutils.extension.forEach
import com.velvotec.tmutils.extension.tm_safeGet
import com.velvotec.tmutils.extension.tm_safeGetInt
import com.velvotec.tmutils.extension.tm_safeGetString
import com.velvotec.tmutils.extension.tm_safeGetStringValue
import org.json.JSONArray
import org.json.JSONObject

public class D2UGCModel {

    // region convert JSON

    companion object {

        /**
         * Output keeps the input order. An element that is not a JSONObject, or that has no "id"
         * string, is dropped, so the result can be shorter than the input.
         */
        fun convertCommentJSONArrayToArray(commentJSONArray: JSONArray): ArrayList<D2UGCComment> {
            val commentArray = ArrayList<D2UGCComment>()
            commentJSONArray.forEach { _: Int, value: Any ->
                val commentJSON = value as? JSONObject ?: return@forEach
                val commentId =
                    commentJSON.tm_safeGetString("id") ?: return@forEach
                val content = commentJSON.tm_safeGetStringValue("content")
                // "update_time" is read as a string and parsed. A missing or non-numeric value
                // such as "abc" gives 0L, and that 0 is still passed to the display formatter
                // below.
                val updateTime =
                    commentJSON.tm_safeGetStringValue("update_time").toLongOrNull()
                        ?: 0L
                val thumbsUp = commentJSON.tm_safeGetInt("thumbs_up") ?: 0
                // Only an integer exactly equal to 1 counts as liked. A value of 0 or 2, or a
                // missing key, gives false.
                val isThumbsUp =
                    commentJSON.tm_safeGetInt("is_thumb_up") == 1

                // A missing or non-object author becomes an empty object. The comment is then
                // kept, with a user built from absent keys, instead of being dropped.
                val authorJSON = commentJSON.tm_safeGet("author") as? JSONObject
                    ?: JSONObject("{}")
                val author = convertUserJsonToObject(authorJSON)

                val replyArrayJSON =
                    commentJSON.tm_safeGet("replies") as? JSONArray
                        ?: JSONArray("[]")
                // Each reply receives this comment's id, so it can refer back to its parent.
                val replyArray = convertReplyJSONArrayToArray(replyArrayJSON, commentId)
                // The arguments are positional and must follow D2UGCComment's constructor order.
                // The display text is computed once here from updateTime and is not refreshed
                // later.
                val comment = D2UGCComment(
                    commentId,
                    content,
                    author,
                    replyArray,
                    updateTime,
                    TMDateUtils.timeIntervalToDisplayRecently(updateTime),
                    thumbsUp,
                    isThumbsUp
                )
                commentArray.add(comment)
            }
            return commentArray
        }

        /**
         * Non-object elements are skipped. Unlike comments, a reply without an id is still kept.
         */
        fun convertReplyJSONArrayToArray(
            replyJSONArray: JSONArray,
            commentId: String
        ): ArrayList<D2UGCReply> {
            val replyArray = ArrayList<D2UGCReply>()
            replyJSONArray.forEach { _: Int, value: Any ->
                val replyJSON = value as? JSONObject ?: return@forEach
                val reply = convertReplyJsonToObject(replyJSON, commentId)
                replyArray.add(reply)
            }

            return replyArray
        }

        /**
         * Only tmId is read as a non-null value. "battlenet_region" uses org.json's optString,
         * which returns a String even when the key is absent.
         */
        fun convertUserJsonToObject(userJSON: JSONObject): D2UGCUser {
            val tmId = userJSON.tm_safeGetStringValue("tm_id")
            val avatarId = userJSON.tm_safeGetString("avatar_id")
            val nickName = userJSON.tm_safeGetString("nick_name")
            val batTag = userJSON.tm_safeGetString("battle_tag")
            val batRegion = userJSON.optString("battlenet_region")
            val user = D2UGCUser(tmId, avatarId, nickName, batTag, batRegion)
            return user
        }

        private fun convertReplyJsonToObject(replyJSON: JSONObject, commentId: String): D2UGCReply {
            // A missing id does not stop the conversion, so a reply object is never dropped at
            // this step.
            val replyId = replyJSON.tm_safeGetStringValue("id")
            val replyContent = replyJSON.tm_safeGetStringValue("content")
            val authorJSON = replyJSON.tm_safeGet("author") as? JSONObject
                ?: JSONObject("{}")
            val authorUser = convertUserJsonToObject(authorJSON)
            // "to_user" stays null when it is absent or not an object. The author, by contrast,
            // falls back to an empty user.
            val toUserJSON = replyJSON.tm_safeGet("to_user") as? JSONObject
            val toUserUser = if (toUserJSON != null) {
                convertUserJsonToObject(toUserJSON)
            } else {
                null
            }

            val updateTime =
                replyJSON.tm_safeGetStringValue("update_time").toLongOrNull()
                    ?: 0L

            val thumbsUp = replyJSON.tm_safeGetInt("thumbs_up") ?: 0
            val isThumbsUp =
                replyJSON.tm_safeGetInt("is_thumb_up") == 1

            val reply = D2UGCReply(
                replyId,
                commentId,
                replyContent,
                authorUser,
                toUserUser,
                updateTime,
                TMDateUtils.timeIntervalToDisplayRecently(updateTime),
                thumbsUp,
                isThumbsUp
            )
            return reply
        }
    }

    // endregion
}
