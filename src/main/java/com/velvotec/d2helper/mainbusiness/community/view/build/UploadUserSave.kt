/*
 * Packs one build into JSON and uploads it as a Bd user save keyed by id. The JSON repeats id, hi
 * and name next to the three encoded strings. On success, complete gets true. On failure, activity
 * shows a toast and complete gets false.
 */
package com.velvotec.d2helper.mainbusiness.community.view.build

import com.velvotec.tmutils.account.TMAccountDataUtils
import com.velvotec.tmutils.account.UserInfo

import org.json.JSONObject

internal fun uploadUserSave(id: String, hi: Int, name: String, skillEncodedStr: String, playerEncodedStr: String, petEncodedStr: String, userInfo: UserInfo, complete: ((Boolean)->Unit)?, activity: D2BuildActivity) {
    val buildData = JSONObject("{}")
    buildData.put("id", id)
    buildData.put("hi", hi)
    // The name is stored under the key tl.
    buildData.put("tl", name)
    buildData.put("skill", skillEncodedStr)
    buildData.put("player", playerEncodedStr)
    buildData.put("pet", petEncodedStr)
    // Integer division drops the milliseconds, and the seconds are stored as a string rather than
    // a number.
    buildData.put("updateTime", (System.currentTimeMillis() / 1000).toString())
    TMAccountDataUtils.requestUploadUserSave(
        TMAccountDataUtils.DomainType.D2,
        userInfo,
        id,
        TMAccountDataUtils.UserSaveType.Bd,
        name,
        hi,
        buildData.toString(),
        UploadUserSaveSuccessHandler(complete),
        UploadUserSaveFailureHandler(activity, complete)
    )
}
