/*
 * Wraps the game API's market endpoints as static calls that build a URL from
 * TMHTTPClientManager.gameAPIHost, send params plus optional tm_id/tm_token headers, and parse the
 * JSON reply. Every reply is judged by its "state" field: "0" hands the "data" part to success,
 * any other value passes state and msg to fail, and a transport error calls fail(null, null).
 * Calls that change the user's own records then post one of two shared observables on the main
 * thread so listeners can refresh. Image upload runs apart in a coroutine, getting an upload
 * signature first and then sending the bytes.
 */
package com.velvotec.d2helper.mainbusiness.community.model.market

import android.net.Uri
import com.velvotec.d2helper.utils.D2VersionUtils.GameMode
import com.velvotec.d2helper.utils.gameAPIHost
import com.velvotec.tmutils.TMBaseObservable
import com.velvotec.tmutils.TMLanguage
import com.velvotec.tmutils.TMUtils
import com.velvotec.tmutils.account.TMAccountDataUtils
import com.velvotec.tmutils.account.UserInfo
import com.velvotec.tmutils.extension.tm_safeGetString
import com.velvotec.tmutils.extension.tm_toMD5
import com.velvotec.tmutils.utils.TMHTTPClientManager
import com.velvotec.tmutils.utils.TMJsonUtils
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

@Suppress("UNUSED")
class D2MarketReqMrg {
    companion object {
        val cosHost = "https://cos.app.example/"

        /**
         * Posted after a record is created or edited; built lazily on first access and shared by
         * all callers.
         */
        val myMarketRecordUpdatedObservable by lazy {
            TMBaseObservable()
        }

        /**
         * Posted after a record's state changes or after it is deleted, so both actions reach the
         * same listeners.
         */
        val myMarketRecordStateChangedObservable by lazy {
            TMBaseObservable()
        }

        /**
         * Public listing; with userInfo the tm_id/tm_token headers are sent, without it headers
         * stay null.
         */
        fun requestMarketRecordsList(
            page: Int = 1,
            gameMode: GameMode?,
            language: TMLanguage,
            filterData: Map<D2MarketFilterType, String>,
            userInfo: UserInfo? = null,
            success: ((records: JSONArray) -> Unit)?,
            fail: ((state: String?, err: String?) -> Unit)?) {
            val uriBuilder = Uri.parse(TMHTTPClientManager.gameAPIHost).buildUpon()
            uriBuilder.apply {
                appendEncodedPath("market/records")
            }
            // A null gameMode becomes "ALL", e.g. page 2 with no mode yields page=2 and mode=ALL.
            val params = hashMapOf("page" to page.toString(), "local" to language.value, "mode" to (gameMode?.name ?: "ALL"))
            // Filters are added after the base keys, so a filter whose key value equals page,
            // local or mode replaces that entry.
            filterData.entries.forEach {
                params[it.key.value] = it.value
            }
            val headers = userInfo?.let{
                hashMapOf("tm_id" to it.tmId, "tm_token" to it.token)
            }
            TMHTTPClientManager.shared().request(TMHTTPClientManager.RequestType.GET, uriBuilder.build().toString(), params, headers, {
                // A missing body is parsed as "{}", which has no state of "0" and so ends in fail.
                val respObj = TMJsonUtils.safeBuildJsonObject(it.body?.string() ?: "{}")
                if (respObj != null && respObj.tm_safeGetString("state") == "0") {
                    // A success reply without a data array still hands over an empty JSONArray
                    // rather than null.
                    success?.invoke(respObj.optJSONArray("data") ?: JSONArray("[]"))
                } else {
                    // When respObj could not be built, both state and msg are null, the same
                    // arguments a transport failure gives.
                    fail?.invoke(respObj?.tm_safeGetString("state"), respObj?.tm_safeGetString("msg"))
                }
            }, {
                // Transport-level failure: no server state or message is available.
                fail?.invoke(null, null)
            })
        }

        /**
         * Fetches one record by id and sends no account headers.
         */
        fun requestMarketRecord(
            id: Int,
            language: TMLanguage,
            success: ((record: JSONObject) -> Unit)?,
            fail: ((state: String?, err: String?) -> Unit)?) {
            val uriBuilder = Uri.parse(TMHTTPClientManager.gameAPIHost).buildUpon()
            uriBuilder.apply {
                appendEncodedPath("market/record")
            }
            val params = hashMapOf("id" to id.toString(), "local" to language.value)
            TMHTTPClientManager.shared().request(TMHTTPClientManager.RequestType.GET, uriBuilder.build().toString(), params, null, {
                val respObj = TMJsonUtils.safeBuildJsonObject(it.body?.string() ?: "{}")
                if (respObj != null && respObj.tm_safeGetString("state") == "0") {
                    success?.invoke(respObj.optJSONObject("data") ?: JSONObject("{}"))
                } else {
                    fail?.invoke(respObj?.tm_safeGetString("state"), respObj?.tm_safeGetString("msg"))
                }
            }, {
                fail?.invoke(null, null)
            })
        }

        /**
         * Same query shape as the public list, but against my-records and with the account headers
         * always sent, since userInfo is non-null here.
         */
        fun requestMyMarketRecordsList(
            page: Int = 1,
            gameMode: GameMode?,
            userInfo: UserInfo,
            language: TMLanguage,
            filterData: Map<D2MarketFilterType, String>,
            success: ((records: JSONArray) -> Unit)?,
            fail: ((state: String?, err: String?) -> Unit)?) {
            val uriBuilder = Uri.parse(TMHTTPClientManager.gameAPIHost).buildUpon()
            uriBuilder.apply {
                appendEncodedPath("market/my-records")
            }
            val params = hashMapOf("page" to page.toString(), "local" to language.value, "mode" to (gameMode?.name ?: "ALL"))
            filterData.entries.forEach {
                params[it.key.value] = it.value
            }
            val headers = hashMapOf("tm_id" to userInfo.tmId, "tm_token" to userInfo.token)
            TMHTTPClientManager.shared().request(TMHTTPClientManager.RequestType.GET, uriBuilder.build().toString(), params, headers, {
                val respObj = TMJsonUtils.safeBuildJsonObject(it.body?.string() ?: "{}")
                if (respObj != null && respObj.tm_safeGetString("state") == "0") {
                    success?.invoke(respObj.optJSONArray("data") ?: JSONArray("[]"))
                } else {
                    fail?.invoke(respObj?.tm_safeGetString("state"), respObj?.tm_safeGetString("msg"))
                }
            }, {
                fail?.invoke(null, null)
            })
        }

        /**
         * The id param is present only when id is non-null; a non-null id is sent as its decimal
         * string.
         */
        fun requestInsertOrUpdateMarketRecord(
            id: Int?,
            gameMode: GameMode,
            imageName: String?,
            data: D2MarketReleaseData,
            userInfo: UserInfo,
            success: ((id: Int) -> Unit)?,
            fail: ((state: String?, err: String?) -> Unit)?) {
            val uriBuilder = Uri.parse(TMHTTPClientManager.gameAPIHost).buildUpon()
            uriBuilder.apply {
                appendEncodedPath("market/update-record")
            }
            val headers = hashMapOf("tm_id" to userInfo.tmId, "tm_token" to userInfo.token)
            val params = hashMapOf("mode" to gameMode.name)
            // Only String and Int values are added; null or other types are skipped.
            fun tryAdd(obj: Any?, key: String) {
                if (obj is String) {
                    params[key] = obj
                } else if (obj is Int) {
                    params[key] = obj.toString()
                }
            }
            tryAdd(id, "id")
            tryAdd(data.mainType?.rawValue, "main_type")
            tryAdd(data.subType?.rawValue, "sub_type")
            // Only the second element of each related-item pair is sent, and only if it is a
            // String or Int.
            tryAdd(data.relatedItem?.second, "related_id")
            tryAdd(data.priceType?.name, "price_type")
            tryAdd(data.priceRelatedItem?.second, "price_related_id")
            tryAdd(data.priceCount, "price_count")
            // For D4 the description is wrapped in a JSON string; org.json drops a key put with a
            // null value, so name never appears and desc "abc" becomes {"desc":"abc"}, while a
            // null desc sends "{}" instead of leaving the field out. Other modes send the raw
            // text.
            if (gameMode == GameMode.D4) {
                tryAdd(JSONObject("{}").also {
                    it.put("name", null)
                    it.put("desc", data.desc)
                }.toString(), "desc")
            } else {
                tryAdd(data.desc, "desc")
            }
            tryAdd(data.platform?.name, "platform")
            // room_info is sent only when a room name exists; a null password is stored as psd "".
            data.roomName?.also {
                params["room_info"] = JSONObject().put("name", it).put("psd", data.password ?: "").toString()
            }
            tryAdd(data.thirdUrl, "third_url")
            tryAdd(imageName, "image")
            // Both flags are always sent: only an explicit true gives "1", while false or null
            // give "0".
            tryAdd(if (data.seasonal == true) "1" else "0", "seasonal")
            tryAdd(if (data.hardcore == true) "1" else "0", "hardcore")

            // Sent as POST, unlike the other endpoints here, which use GET.
            TMHTTPClientManager.shared().request(TMHTTPClientManager.RequestType.POST, uriBuilder.build().toString(), params, headers, {
                val respObj = TMJsonUtils.safeBuildJsonObject(it.body?.string() ?: "{}")
                if (respObj != null && respObj.tm_safeGetString("state") == "0") {
                    // The record id is read from data; optInt yields 0 if data is missing or not
                    // numeric.
                    success?.invoke(respObj.optInt("data"))
                    // success runs first, then the observable post is handed to the main thread so
                    // listeners update there.
                    TMUtils.runBlockInMainThread {
                        myMarketRecordUpdatedObservable.post()
                    }
                } else {
                    fail?.invoke(respObj?.tm_safeGetString("state"), respObj?.tm_safeGetString("msg"))
                }
            }, {
                fail?.invoke(null, null)
            })
        }

        /**
         * Changes a record's state by sending its rawValue; on success the state-changed
         * observable is posted.
         */
        fun requestUpdateMyMarketRecordState(
            id: Int,
            state: D2MarketRecordState,
            userInfo: UserInfo,
            success: (() -> Unit)?,
            fail: ((state: String?, err: String?) -> Unit)?) {
            val uriBuilder = Uri.parse(TMHTTPClientManager.gameAPIHost).buildUpon()
            uriBuilder.apply {
                appendEncodedPath("market/update-record-state")
            }
            val params = hashMapOf("id" to id.toString(), "state" to state.rawValue)
            val headers = hashMapOf("tm_id" to userInfo.tmId, "tm_token" to userInfo.token)
            TMHTTPClientManager.shared().request(TMHTTPClientManager.RequestType.GET, uriBuilder.build().toString(), params, headers, {
                val respObj = TMJsonUtils.safeBuildJsonObject(it.body?.string() ?: "{}")
                if (respObj != null && respObj.tm_safeGetString("state") == "0") {
                    success?.invoke()
                    TMUtils.runBlockInMainThread {
                        myMarketRecordStateChangedObservable.post()
                    }
                } else {
                    fail?.invoke(respObj?.tm_safeGetString("state"), respObj?.tm_safeGetString("msg"))
                }
            }, {
                fail?.invoke(null, null)
            })
        }

        /**
         * Deletes a record; on success it posts the same observable as a state change, not a
         * separate delete signal.
         */
        fun requestDeleteMyMarketRecord(
            id: Int,
            userInfo: UserInfo,
            success: (() -> Unit)?,
            fail: ((state: String?, err: String?) -> Unit)?) {
            val uriBuilder = Uri.parse(TMHTTPClientManager.gameAPIHost).buildUpon()
            uriBuilder.apply {
                appendEncodedPath("market/delete-record")
            }
            val params = hashMapOf("id" to id.toString())
            val headers = hashMapOf("tm_id" to userInfo.tmId, "tm_token" to userInfo.token)
            TMHTTPClientManager.shared().request(TMHTTPClientManager.RequestType.GET, uriBuilder.build().toString(), params, headers, {
                val respObj = TMJsonUtils.safeBuildJsonObject(it.body?.string() ?: "{}")
                if (respObj != null && respObj.tm_safeGetString("state") == "0") {
                    success?.invoke()
                    TMUtils.runBlockInMainThread {
                        myMarketRecordStateChangedObservable.post()
                    }
                } else {
                    fail?.invoke(respObj?.tm_safeGetString("state"), respObj?.tm_safeGetString("msg"))
                }
            }, {
                fail?.invoke(null, null)
            })
        }

        /**
         * Runs in GlobalScope, so the work is not tied to any lifecycle and its callbacks come
         * from the upload helpers, not the caller's thread.
         */
        fun requestUploadImage(imageData: ByteArray, imageName: String?, userInfo: UserInfo, success: ((imageName: String) -> Unit)?, fail: ((state: String?, err: String?) -> Unit)?) {
            GlobalScope.launch {
                // A random suffix in 0..100 inclusive keeps two uploads of identical bytes from
                // always sharing a name; it is used only when imageName is null.
                val randomInt = (0..100).random()
                // A given imageName is reused as is; otherwise the name is the MD5 of the bytes
                // plus the suffix, e.g. <md5>-42.jpg.
                val genImageName = imageName ?: "${imageData.tm_toMD5()}-${randomInt}.jpg"
                // Every image goes under the market-img/d2/ prefix regardless of game mode.
                val fullPath = "market-img/d2/$genImageName"
                // Signing comes first; its failure lambda receives (err, state) and forwards them
                // swapped into fail's (state, err) order.
                TMAccountDataUtils.requestCOSUploadSign(fullPath, userInfo, {
                    // The signature from the first step is sent as the Authorization header, so
                    // the upload cannot start before signing succeeds.
                    TMAccountDataUtils.requestCOSUploadFile(fullPath, imageData, hashMapOf("x-cos-traffic-limit" to "1638400", "Authorization" to it), {
                        // Only the file name, not fullPath, is returned; it can be passed as
                        // imageName to requestInsertOrUpdateMarketRecord.
                        success?.invoke(genImageName)
                    }, {
                        // Upload failures carry no state or message.
                        fail?.invoke(null, null)
                    })
                }, { err, state ->
                    fail?.invoke(state, err)
                })
            }
        }
    }
}
