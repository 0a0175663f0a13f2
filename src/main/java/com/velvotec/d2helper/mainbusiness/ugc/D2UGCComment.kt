/*
 * A top-level comment. It is a D2UGCReply that passes its own id for both leading id arguments and
 * null after the author, and it adds a list of nested replies.
 */
package com.velvotec.d2helper.mainbusiness.ugc

import java.util.ArrayList

class D2UGCComment(id: String, content: String, author: D2UGCUser,
                   val replies: ArrayList<D2UGCReply>,
                   updateTime: Long, updateTimeDisplay: String,
                   thumbsUp: Int, isThumbsUp: Boolean) : D2UGCReply(id, id, content, author, null, updateTime, updateTimeDisplay, thumbsUp, isThumbsUp) {
}
