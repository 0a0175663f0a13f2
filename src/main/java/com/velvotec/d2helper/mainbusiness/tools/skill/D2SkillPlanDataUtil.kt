/*
 * Wraps the D2SkillPlanDao store in fire-and-forget coroutines on GlobalScope, so each call
 * returns at once and reports back through an optional callback. Every callback is posted through
 * TMUtils.runBlockInMainThread after the store work ends. Listing merges local plans with the
 * account's remote save list when a user is given. No order is enforced between calls, so a delete
 * launched right after a save is not guaranteed to run after it.
 */
package com.velvotec.d2helper.mainbusiness.tools.skill

import com.velvotec.tmutils.TMUtils
import com.velvotec.tmutils.account.TMAccountDataUtils
import com.velvotec.tmutils.account.UserInfo
import com.velvotec.tmutils.utils.TMJsonUtils

import java.text.SimpleDateFormat
import java.util.Date

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.json.JSONArray
import org.json.JSONObject

class D2SkillPlanDataUtil {

    companion object {
        /**
         * 保存一条技能规划
         */
        fun saveSkillPlan(id: String, dataStr: String, completion: (() -> Unit)?) {
            // Launched on GlobalScope, the work is not tied to any lifecycle and the caller gets
            // no handle to cancel it.
            GlobalScope.launch {
                D2SkillPlanDao.saveSkillPlan(id, dataStr)
                TMUtils.runBlockInMainThread {
                    completion?.invoke()
                }
            }
        }

        /**
         * 获取用户已保存的技能规划列表（JSON 数组字符串）
         */
        fun getAllSkillPlans(
            userInfo: UserInfo? = null,
            completion: ((String) -> Unit)?
        ) {
            GlobalScope.launch {
                val list = D2SkillPlanDao.getAllSkillPlans()
                // An entry whose dataStr is null or cannot be parsed by TMJsonUtils is dropped
                // without error instead of failing the whole list.
                val dataList = list.mapNotNull { item ->
                    val dataStr = item.dataStr ?: return@mapNotNull null
                    val jsonObject = TMJsonUtils.safeBuildJsonObject(dataStr)
                        ?: return@mapNotNull null
                    return@mapNotNull jsonObject
                }

                // Local plans come first, and remote entries are appended to this same array
                // later.
                val jsonArray = JSONArray(dataList)

                if (userInfo != null) {
                    TMAccountDataUtils.requestUserSaveList(
                        TMAccountDataUtils.DomainType.D2,
                        userInfo,
                        TMAccountDataUtils.UserSaveType.Skill,
                        { arr ->
                            arr.forEach { userSave ->
                                val createTime =
                                    SimpleDateFormat("yyyy/MM/dd HH:mm").format(Date(userSave.updateTime * 1000))
                                // The createTime above treats updateTime as seconds, so 90 becomes
                                // 90000 ms, and it is formatted in the device's default time zone.
                                val jsonObject = JSONObject("{}")
                                jsonObject.put("name", userSave.name)
                                // heroIndex is written as a string, so readers of the merged array
                                // get text rather than a number.
                                jsonObject.put("heroIndex", userSave.heroIndex.toString())
                                jsonObject.put("createTime", createTime)
                                jsonObject.put("id", userSave.id)
                                jsonArray.put(jsonObject)
                            }

                            TMUtils.runBlockInMainThread {
                                completion?.invoke(jsonArray.toString())
                            }
                        },
                        {
                            // When the remote request fails, the local-only list is still
                            // delivered, so completion fires on both paths.
                            TMUtils.runBlockInMainThread {
                                completion?.invoke(jsonArray.toString())
                            }
                        }
                    )
                } else {
                    // Without a user, only local plans are returned.
                    TMUtils.runBlockInMainThread {
                        completion?.invoke(jsonArray.toString())
                    }
                }
            }
        }

        /**
         * 根据 subId 删除一条技能规划
         */
        fun deleteSkillPlan(subId: String, completion: (() -> Unit)?) {
            GlobalScope.launch {
                D2SkillPlanDao.deleteSkillPlan(subId)
                // The completion carries no result, so callers cannot tell whether anything was
                // removed.
                TMUtils.runBlockInMainThread {
                    completion?.invoke()
                }
            }
        }
    }
}
