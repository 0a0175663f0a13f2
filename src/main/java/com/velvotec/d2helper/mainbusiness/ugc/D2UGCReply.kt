/*
 * Holds one reply under a comment. The like count and like state are var so they can change in
 * place.
 */
package com.velvotec.d2helper.mainbusiness.ugc

open class D2UGCReply(
    val id: String,

    val commentId: String,
    val content: String,
    val author: D2UGCUser,
    val toUser: D2UGCUser?,
    val updateTime: Long,
    val updateTimeDisplay: String,
    var thumbsUp: Int,
     var isThumbsUp: Boolean
)
