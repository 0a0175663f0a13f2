/*
 * Saves, lists and deletes skill plans as rows of the shared UserDataEntity table through LiteOrm,
 * and signals when plans change. Saving and deleting both post skillDataChangedObservable through
 * the main-thread helper after the database call, so listeners re-read with getAllSkillPlans or
 * getLocalSkillsFormat. All four companion methods are synchronized on the companion object, so
 * they run one at a time across threads.
 */
package com.velvotec.d2helper.mainbusiness.tools.skill

import com.litesuits.orm.db.assit.QueryBuilder
import com.velvotec.d2helper.mainbusiness.model.UserDataEntity
import com.velvotec.tmutils.TMBaseObservable
import com.velvotec.tmutils.TMUtils
import com.velvotec.tmutils.utils.TMLiteOrmUtils
import org.json.JSONObject

class D2SkillPlanDao {
    companion object {
        /**
         * Created on first access and then shared by every caller in the process.
         */
        val skillDataChangedObservable: TMBaseObservable by lazy {
            TMBaseObservable()
        }

        /**
         * Saving again with the same id builds the same key, e.g. id "a1" gives "skill-a1". The
         * method returns whatever save reports.
         */
        @Synchronized
        fun saveSkillPlan(id: String, dataStr: String): Long {
            val toSave = UserDataEntity()

            // Skill plans share the user data table, keyed as "skill-<subId>"
            toSave.id = "skill-${id}"
            // getAllSkillPlans filters on mainId "skill", and deleteSkillPlan rebuilds the key
            // from the subId.
            toSave.mainId = "skill"
            toSave.subId = id
            toSave.dataStr = dataStr

            val ret = toSave.save()
            TMUtils.runBlockInMainThread {
                skillDataChangedObservable.post()
            }
            return ret
        }

        @Synchronized
        fun getAllSkillPlans(): ArrayList<UserDataEntity> {
            // Matches only rows whose mainId is "skill", so other user data in the shared table is
            // left out.
            val queryBuilder = QueryBuilder(UserDataEntity::class.java).whereEquals("mainId", "skill")
            return TMLiteOrmUtils.query(queryBuilder)
        }

        @Synchronized
        fun getLocalSkillsFormat(): ArrayList<D2SkillSaveData> {
            val allSkillPlans = getAllSkillPlans()

            val ret = ArrayList<D2SkillSaveData>()
            for (skillData in allSkillPlans) {
                val dataStr = skillData.dataStr
                // Rows with no stored text are skipped, not returned as empty entries.
                if (dataStr == null) {
                    continue
                }
                // JSONObject throws on text that is not a JSON object, which ends the whole call.
                // The opt getters fall back to defaults when a key is missing.
                val jsonObject = JSONObject(dataStr)

                val id = jsonObject.optString("id")
                val heroIndex = jsonObject.optInt("heroIndex")
                val name = jsonObject.optString("name")
                val updateTime = jsonObject.optLong("updateTime")

                ret.add(D2SkillSaveData(id, heroIndex, name, updateTime, dataStr))
            }
            return ret
        }

        @Synchronized
        fun deleteSkillPlan(subId: String) {
            // Observers are notified even when no row matched the key.
            val byId = TMLiteOrmUtils.queryById("skill-$subId", UserDataEntity::class.java)
            if (byId != null) {
                byId.delete()
            }
            TMUtils.runBlockInMainThread {
                skillDataChangedObservable.post()
            }
        }
    }

    /**
     * Holds one stored plan: the fields read from its JSON, plus the full JSON text in string.
     */
    class D2SkillSaveData(
        val id: String,
        val heroIndex: Int,
        val name: String,
        val updateTime: Long,
        val string: String
    )
}
