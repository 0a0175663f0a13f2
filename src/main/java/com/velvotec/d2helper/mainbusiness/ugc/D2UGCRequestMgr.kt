/*
 * Sends the comment and reply requests: adding comments and replies, counting and paging comments,
 * paging replies, and raising or cancelling thumbs on either. Every companion function takes the
 * same path: parse gameAPIHost, append an endpoint path, fill a string parameter map and, when a
 * user is supplied, tm_id and tm_token headers, then hand all of it to the shared
 * TMHTTPClientManager with a response lambda and a failure lambda. The response lambda parses the
 * body as JSON and counts only a "state" of "0" as success; any other state, or a body that does
 * not parse, goes to fail with whatever state and msg the JSON holds. Every callback is passed to
 * TMUtils.runBlockInMainThread, and no state is kept between calls.
 */
package com.velvotec.d2helper.mainbusiness.ugc

import android.net.Uri
import com.velvotec.d2helper.utils.gameAPIHost
import com.velvotec.tmutils.TMUtils
import com.velvotec.tmutils.account.UserInfo
import com.velvotec.tmutils.extension.tm_safeGet
import com.velvotec.tmutils.extension.tm_safeGetInt
import com.velvotec.tmutils.extension.tm_safeGetString
import com.velvotec.tmutils.extension.tm_safeGetStringValue
import com.velvotec.tmutils.utils.TMHTTPClientManager
import com.velvotec.tmutils.utils.TMJsonUtils
import okhttp3.Response

class D2UGCRequestMgr {

    /**
     * The value is the string sent as the "type" parameter, so Runewords goes out as type=rw;
     * comment adding, counting and listing all use it.
     */
    enum class CommentType(val value: String) {
        Item("item"),
        RecBD("recBD"),         //推荐BD 类
        Runewords("rw")            //符文之语类
    }

    companion object {

        /**
         * The value becomes the tail of the thumbs endpoint path, so Action on a comment targets
         * user/comment-thumbs-action and Cancel targets user/comment-thumbs-cancel.
         */
        enum class ThumbsActionType(val value: String) {
            Action("action"),
            Cancel("cancel")
        }

        /**
         * 添加评论
         */
        fun requestAddComment(
            type: CommentType,
            belongId: Int,
            userInfo: UserInfo,
            content: String,
            success: (commentId: String) -> Unit,
            fail: (state: String?, msg: String?) -> Unit
        ) {
            // A new builder is made from the host on every call, so no path segments carry over
            // from earlier requests.
            val builder = Uri.parse(TMHTTPClientManager.gameAPIHost).buildUpon()

            // appendEncodedPath adds the text as already-encoded path, so the slash in
            // "user/add-comment" stays a segment separator and is not escaped.
            builder.appendEncodedPath("user/add-comment")

            val params = hashMapOf<String, String>()
            params.put("type", type.value)
            params.put("belong_id", belongId.toString())
            params.put("content", content)

            // This endpoint takes a non-null UserInfo, so the credential headers are always sent
            // here.
            val headers = hashMapOf<String, String>()
            headers.put("tm_id", userInfo.tmId)
            headers.put("tm_token", userInfo.token)

            TMHTTPClientManager.shared().request(
                TMHTTPClientManager.RequestType.POST,
                builder.build().toString(),
                params,
                headers,
                { it: Response ->
                    val respString = it.body?.string() ?: ""
                    // A null body becomes an empty string, which takes the same route as an
                    // unparseable body because this function then yields null.
                    val jsonObj = TMJsonUtils.safeBuildJsonObject(respString)
                    // The state is compared as a string, so a body of {"state":"0","data":"57"}
                    // calls success("57"), while {"state":"1","msg":"x"} goes to the else branch.
                    if (jsonObj != null && jsonObj.tm_safeGetStringValue("state") == "0") {
                        TMUtils.runBlockInMainThread {
                            success(jsonObj.tm_safeGetStringValue("data"))
                        }
                    } else {
                        TMUtils.runBlockInMainThread {
                            // When jsonObj is null, both arguments are null, which is the same
                            // pair the transport-failure lambda passes, so a caller cannot tell an
                            // unparseable body from a failed request.
                            fail(
                                jsonObj?.tm_safeGetString("state"),
                                jsonObj?.tm_safeGetString("msg")
                            )
                        }
                    }
                },
                {
                    // The second lambda runs when the request itself fails; no response body
                    // exists then, so both arguments are null.
                    TMUtils.runBlockInMainThread {
                        fail(null, null)
                    }
                })
        }

        /**
         * 添加回复
         */

        fun requestAddReply(
            commentId: String,
            toUserId: String? = null,
            userInfo: UserInfo,
            content: String,
            success: (replyId: String) -> Unit,
            fail: (state: String?, msg: String?) -> Unit
        ) {
            val builder = Uri.parse(TMHTTPClientManager.gameAPIHost).buildUpon()

            builder.appendEncodedPath("user/add-reply")
            val params = hashMapOf<String, String>()

            // The reply is attached by the comment id sent as c_id, not by a type and belong_id
            // pair as comments are.
            params.put("c_id", commentId)
            params.put("content", content)
            // to_user_id is put in only when a target user is given; otherwise the key is absent
            // rather than sent empty.
            toUserId?.let {
                params.put("to_user_id", it)
            }

            val headers = hashMapOf<String, String>()
            headers.put("tm_id", userInfo.tmId)
            headers.put("tm_token", userInfo.token)

            TMHTTPClientManager.shared().request(
                TMHTTPClientManager.RequestType.POST,
                builder.build().toString(),
                params,
                headers,
                { it: Response ->
                    val respString = it.body?.string() ?: ""
                    val jsonObj = TMJsonUtils.safeBuildJsonObject(respString)
                    if (jsonObj != null && jsonObj.tm_safeGetStringValue("state") == "0") {
                        TMUtils.runBlockInMainThread {
                            // The "data" string is passed on unchanged as the new reply's id.
                            success(jsonObj.tm_safeGetStringValue("data"))
                        }
                    } else {
                        TMUtils.runBlockInMainThread {
                            fail(
                                jsonObj?.tm_safeGetString("state"),
                                jsonObj?.tm_safeGetString("msg")
                            )
                        }
                    }
                },
                {
                    TMUtils.runBlockInMainThread {
                        fail(null, null)
                    }
                })
        }

        /**
         * 获取评论数量的请求
         */
        fun requestCommentsCount(
            type: CommentType,
            belongId: Int,
            userInfo: UserInfo? = null,
            success: (count: Int) -> Unit,
            fail: () -> Unit
        ) {
            val builder = Uri.parse(TMHTTPClientManager.gameAPIHost).buildUpon()

            builder.appendEncodedPath("user/comments-count")
            val params = hashMapOf<String, String>()

            params.put("type", type.value)
            params.put("belong_id", belongId.toString())

            // With no userInfo the headers value is null and the count is requested without
            // credentials; with one, both tm_id and tm_token are set.
            val headers =
                userInfo?.let {
                    hashMapOf<String, String>().apply {
                        put("tm_id", userInfo.tmId)
                        put("tm_token", userInfo.token)
                    }
                }

            TMHTTPClientManager.shared().request(
                TMHTTPClientManager.RequestType.GET,
                builder.build().toString(),
                params,
                headers,
                { it: Response ->
                    val respString = it.body?.string() ?: ""
                    val jsonObj = TMJsonUtils.safeBuildJsonObject(respString)
                    if (jsonObj != null && jsonObj.tm_safeGetStringValue("state") == "0") {
                        TMUtils.runBlockInMainThread {
                            // A missing or non-integer "data" yields null from tm_safeGetInt and
                            // becomes 0, so success(0) is called rather than fail.
                            val count = jsonObj.tm_safeGetInt("data") ?: 0
                            success(count)
                        }
                    } else {
                        TMUtils.runBlockInMainThread {
                            // Unlike the other requests, this fail takes no arguments, so the
                            // server's state and msg are dropped here.
                            fail()
                        }
                    }
                },
                {
                    TMUtils.runBlockInMainThread {
                        fail()
                    }
                })
        }

        /**
         * 获取评论的请求
         */
        fun requestComments(
            type: CommentType,
            belongId: Int,
            page: Int,
            userInfo: UserInfo? = null,
            success: (comments: ArrayList<D2UGCComment>) -> Unit,
            fail: (state: String?, msg: String?) -> Unit
        ) {
            val builder = Uri.parse(TMHTTPClientManager.gameAPIHost).buildUpon()

            builder.appendEncodedPath("user/comments")

            val params = hashMapOf<String, String>()
            // The page number is sent as its decimal string, so page 2 becomes page=2.
            params.put("page", page.toString())
            params.put("type", type.value)
            params.put("belong_id", belongId.toString())

            // Headers are optional here as in the count request; null userInfo gives a request
            // with no credential headers.
            val headers =
                userInfo?.let {
                    hashMapOf<String, String>().apply {
                        put("tm_id", userInfo.tmId)
                        put("tm_token", userInfo.token)
                    }
                }

            TMHTTPClientManager.shared().request(
                TMHTTPClientManager.RequestType.GET,
                builder.build().toString(),
                params,
                headers,
                { it: Response ->
                    val respString = it.body?.string() ?: ""
                    val jsonObj = TMJsonUtils.safeBuildJsonObject(respString)
                    if (jsonObj != null && jsonObj.tm_safeGetStringValue("state") == "0") {
                        // If "data" is absent or is not a JSON array, the safe cast gives null and
                        // an empty array is used, so success receives an empty list instead of
                        // fail being called.
                        val commentsArray = jsonObj.tm_safeGet("data") as? org.json.JSONArray
                        // The conversion runs on the thread that delivered the response, before
                        // the main-thread hop; only the finished list is handed to
                        // runBlockInMainThread.
                        val array = D2UGCModel.convertCommentJSONArrayToArray(
                            commentsArray
                                ?: org.json.JSONArray("[]")
                        )
                        TMUtils.runBlockInMainThread {
                            success(array)
                        }
                    } else {
                        TMUtils.runBlockInMainThread {
                            fail(
                                jsonObj?.tm_safeGetString("state"),
                                jsonObj?.tm_safeGetString("msg")
                            )
                        }
                    }
                },
                {
                    TMUtils.runBlockInMainThread {
                        fail(null, null)
                    }
                })
        }

        /**
         * 获取评论回复的请求
         */
        fun requestReplies(
            commentId: String,
            page: Int,
            userInfo: UserInfo? = null,
            success: (replies: ArrayList<D2UGCReply>) -> Unit,
            fail: (state: String?, msg: String?) -> Unit
        ) {
            val builder = Uri.parse(TMHTTPClientManager.gameAPIHost).buildUpon()

            builder.appendEncodedPath("user/replies")

            val params = hashMapOf<String, String>()
            params.put("page", page.toString())
            params.put("c_id", commentId)

            val headers =
                userInfo?.let {
                    hashMapOf<String, String>().apply {
                        put("tm_id", userInfo.tmId)
                        put("tm_token", userInfo.token)
                    }
                }

            TMHTTPClientManager.shared().request(
                TMHTTPClientManager.RequestType.GET,
                builder.build().toString(),
                params,
                headers,
                { it: Response ->
                    val respString = it.body?.string() ?: ""
                    val jsonObj = TMJsonUtils.safeBuildJsonObject(respString)
                    if (jsonObj != null && jsonObj.tm_safeGetStringValue("state") == "0") {
                        // As with comments, a missing or non-array "data" falls back to an empty
                        // array and still ends in success.
                        val commentsArray = jsonObj.tm_safeGet("data") as? org.json.JSONArray
                        // commentId is handed to the reply converter along with the array, unlike
                        // the comment converter, which takes the array alone.
                        val array = D2UGCModel.convertReplyJSONArrayToArray(
                            commentsArray ?: org.json.JSONArray("[]"),
                            commentId
                        )
                        TMUtils.runBlockInMainThread {
                            success(array)
                        }
                    } else {
                        TMUtils.runBlockInMainThread {
                            fail(
                                jsonObj?.tm_safeGetString("state"),
                                jsonObj?.tm_safeGetString("msg")
                            )
                        }
                    }
                },
                {
                    TMUtils.runBlockInMainThread {
                        fail(null, null)
                    }
                })
        }

        /**
         * 评论点赞的请求
         */
        fun requestCommentThumbs(
            action: ThumbsActionType,
            id: String,
            raise: Boolean = true,
            userInfo: UserInfo,
            success: (isSuccessful: Boolean) -> Unit,
            fail: (state: String?, msg: String?) -> Unit
        ) {
            // The endpoint path is built by appending the action's value, giving two endpoints
            // from one function.
            val path = "user/comment-thumbs-" + action.value

            val builder = Uri.parse(TMHTTPClientManager.gameAPIHost).buildUpon()
            builder.appendEncodedPath(
                path
            )

            val params = hashMapOf<String, String>()
            params.put("id", id)
            // raise is sent as "1" or "0"; it defaults to true, so callers that omit it send
            // raise=1.
            params.put("raise", if (raise) "1" else "0")

            val headers = hashMapOf<String, String>()
            headers.put("tm_id", userInfo.tmId)
            headers.put("tm_token", userInfo.token)

            // The thumbs requests are sent as GET with credentials in the headers, the same
            // request type the read calls use.
            TMHTTPClientManager.shared().request(
                TMHTTPClientManager.RequestType.GET,
                builder.build().toString(),
                params,
                headers,
                { it: Response ->
                    val respString = it.body?.string() ?: ""
                    val jsonObj = TMJsonUtils.safeBuildJsonObject(respString)
                    if (jsonObj != null && jsonObj.tm_safeGetStringValue("state") == "0") {
                        TMUtils.runBlockInMainThread {
                            // success is only ever called with true; every failure goes through
                            // fail instead.
                            success(true)
                        }
                    } else {
                        TMUtils.runBlockInMainThread {
                            fail(
                                jsonObj?.tm_safeGetString("state"),
                                jsonObj?.tm_safeGetString("msg")
                            )
                        }
                    }
                },
                {
                    TMUtils.runBlockInMainThread {
                        fail(null, null)
                    }
                })
        }

        /**
         * 回复点赞的请求
         */
        fun requestReplyThumbs(
            action: ThumbsActionType,
            id: String,
            commentId: String,
            raise: Boolean = true,
            userInfo: UserInfo,
            success: (isSuccessful: Boolean) -> Unit,
            fail: (state: String?, msg: String?) -> Unit
        ) {
            // Reply thumbs use the reply-thumbs- prefix with the same action suffixes, for example
            // user/reply-thumbs-cancel.
            val path = "user/reply-thumbs-" + action.value

            val builder = Uri.parse(TMHTTPClientManager.gameAPIHost).buildUpon()
            builder.appendEncodedPath(
                path
            )

            val params = hashMapOf<String, String>()
            params.put("id", id)
            // Besides the reply id, the parent comment id is sent as c_id, so both must be
            // supplied for a reply thumbs request.
            params.put("c_id", commentId)
            params.put("raise", if (raise) "1" else "0")

            val headers = hashMapOf<String, String>()
            headers.put("tm_id", userInfo.tmId)
            headers.put("tm_token", userInfo.token)

            TMHTTPClientManager.shared().request(
                TMHTTPClientManager.RequestType.GET,
                builder.build().toString(),
                params,
                headers,
                { it: Response ->
                    val respString = it.body?.string() ?: ""
                    val jsonObj = TMJsonUtils.safeBuildJsonObject(respString)
                    if (jsonObj != null && jsonObj.tm_safeGetStringValue("state") == "0") {
                        TMUtils.runBlockInMainThread {
                            // As for comment thumbs, success carries no server data, only true.
                            success(true)
                        }
                    } else {
                        TMUtils.runBlockInMainThread {
                            fail(
                                jsonObj?.tm_safeGetString("state"),
                                jsonObj?.tm_safeGetString("msg")
                            )
                        }
                    }
                },
                {
                    TMUtils.runBlockInMainThread {
                        // A transport failure reports null state and msg, the same as a body that
                        // could not be parsed.
                        fail(null, null)
                    }
                })
        }
    }
}
