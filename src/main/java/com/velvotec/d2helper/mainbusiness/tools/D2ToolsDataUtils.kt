/*
 * Reads and deletes locally stored user data entities through an ORM helper, and fetches JSON
 * documents over HTTP. Local reads run in GlobalScope coroutines and return results through
 * callbacks, by default on the main thread, while the async single-entity read reuses the
 * synchronized getter. The remote requests build a URL from the user's language and the debug
 * setting, then pass a parsed result to the callback, or null on failure. Apart from the two
 * mainId constants, no state is kept here.
 */
package com.velvotec.d2helper.mainbusiness.tools

import android.net.Uri
import com.litesuits.orm.db.assit.QueryBuilder
import com.litesuits.orm.db.assit.WhereBuilder
import com.velvotec.d2helper.mainbusiness.model.UserDataEntity
import com.velvotec.d2helper.mainbusiness.setting.D2SettingFragment
import com.velvotec.d2helper.utils.cosURLHost
import com.velvotec.tmutils.TMLanguage
import com.velvotec.tmutils.TMRegionManager
import com.velvotec.tmutils.TMUtils
import com.velvotec.tmutils.extension.forEach
import com.velvotec.tmutils.extension.tm_safeGet
import com.velvotec.tmutils.utils.TMHTTPClientManager
import com.velvotec.tmutils.utils.TMJsonUtils
import com.velvotec.tmutils.utils.TMLiteOrmUtils
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

class D2ToolsDataUtils {
    companion object {

        val buildUserDataMainId = "build"
        val skillUserDataMainId = "skill"

        /**
         * Because the lock is on the companion object, concurrent calls from background coroutines
         * run one at a time.
         */
        @Synchronized
        fun getLocalUserDataEntitySync(mainId: String, subId: String): UserDataEntity? {
            // The primary key is the main id and sub id joined by a hyphen; for example, "build"
            // and "42" give "build-42".
            return TMLiteOrmUtils.queryById("$mainId-$subId", UserDataEntity::class.java)
        }

        fun getLocalUserDataEntity(mainId: String, subId: String, complete: ((entity: UserDataEntity?) -> Unit)?) {
            GlobalScope.launch {
                val entity = getLocalUserDataEntitySync(mainId, subId)
                // The callback runs on the main thread; if complete is null, the entity is read
                // and then discarded.
                TMUtils.runBlockInMainThread {
                    complete?.invoke(entity)
                }
            }
        }

        fun getLocalUserDataList(
            mainId: String,
            callBackInMain: Boolean = true,
            complete: (list: ArrayList<UserDataEntity>) -> Unit
        ) {
            GlobalScope.launch {
                val qb = QueryBuilder(UserDataEntity::class.java)
                qb.whereEquals("mainId", mainId)
                // Rows come back newest first by updateTime.
                qb.appendOrderDescBy("updateTime")
                val list: ArrayList<UserDataEntity> = TMLiteOrmUtils.query(qb)
                // When callBackInMain is false, complete runs on the coroutine's background
                // thread, so it must not touch UI there.
                if (callBackInMain) {
                    TMUtils.runBlockInMainThread {
                        complete.invoke(list)
                    }
                } else {
                    complete.invoke(list)
                }
            }
        }

        /**
         * This runs on the caller's thread with no coroutine and removes every row matching both
         * mainId and subId.
         */
        fun deleteUserDataEntitySync(mainId: String, subId: String) {
            TMLiteOrmUtils.delete(
                WhereBuilder(UserDataEntity::class.java).equals("mainId", mainId).andEquals("subId", subId));
        }

        fun requestRemoteTools(complete: (items: JSONArray?) -> Unit) {
            val debugPath = if (D2SettingFragment.isDebug()) "_test" else ""
            var language = TMRegionManager.shared().userLanguage()
            // Any language other than the two Chinese variants falls back to ChineseT, so the file
            // name uses only those two language values; debug mode adds a _test suffix before
            // .json.
            if (language !== TMLanguage.ChineseS && language !== TMLanguage.ChineseT) {
                language = TMLanguage.ChineseT
            }
            val url = "https://cos.appmaker.example/d2/json/home_${language.value}${debugPath}.json"
            val builder = Uri.parse(url).buildUpon()
            TMHTTPClientManager.shared().request(TMHTTPClientManager.RequestType.GET, builder.build().toString(), null, null,
                {
                    // A missing body becomes an empty string; if that or any other body fails to
                    // yield a tools array, the null branch below runs.
                    val responseString = it.body?.string() ?: ""
                    TMJsonUtils.safeBuildJsonObject(responseString)?.optJSONArray("tools")?.let { itItems ->
                        val array = JSONArray()
                        // Entries that are not JSON objects are skipped without error.
                        itItems.forEach { _, item ->
                            if (item is JSONObject) {
                                // Tools flagged with exclude.a == 1 are left out
                                val exclude = item.tm_safeGet("exclude") as? JSONObject
                                if (exclude != null) {
                                    // optInt yields 0 when "a" is missing, so such tools are kept.
                                    val excludeA = exclude.optInt("a")
                                    if (excludeA == 1) {
                                        return@forEach
                                    }
                                }
                                array.put(item)
                            }
                        }
                        complete.invoke(array)
                    } ?: kotlin.run {
                        complete.invoke(null)
                    }
                },
                {
                    // A network failure also reports null, so callers cannot tell it apart from an
                    // unusable response.
                    complete.invoke(null)
                }
            )
        }

        /**
         * This fetches the same file as requestRemoteTools but hands back the whole document,
         * unfiltered.
         */
        fun requestD2CoreHomeData(complete: (json: String?) -> Unit) {
            val debugPath = if (D2SettingFragment.isDebug()) "_test" else ""
            var language = TMRegionManager.shared().userLanguage()
            if (language !== TMLanguage.ChineseS && language !== TMLanguage.ChineseT) {
                language = TMLanguage.ChineseT
            }
            val url = "https://cos.appmaker.example/d2/json/home_${language.value}${debugPath}.json"
            val builder = Uri.parse(url).buildUpon()
            TMHTTPClientManager.shared().request(TMHTTPClientManager.RequestType.GET, builder.build().toString(), null, null,
                {
                    val responseString = it.body?.string() ?: ""
                    // The body is parsed and re-serialized, so anything that is not a JSON object
                    // arrives as null.
                    val json = TMJsonUtils.safeBuildJsonObject(responseString)?.toString()
                    complete.invoke(json)
                },
                {
                    complete.invoke(null)
                }
            )
        }

        fun requestCosFile(path: String, complete: (json: String?) -> Unit) {
            // The path is appended straight after the host, with no separator added.
            val builder = Uri.parse("${TMHTTPClientManager.cosURLHost}${path}").buildUpon()
            TMHTTPClientManager.shared().request(TMHTTPClientManager.RequestType.GET, builder.build().toString(), null, null,
                {
                    val responseString = it.body?.string() ?: ""
                    // The raw body is passed through unparsed; an empty or missing body gives an
                    // empty string, not null.
                    complete.invoke(responseString)
                },
                {
                    complete.invoke(null)
                }
            )
        }
    }
}
