/*
 * Turns market-record JSON from the server into D2MarketRecord objects and wraps the
 * D2MarketReqMrg requests for one record, record lists, the user's own records and record
 * releases. Each fetch passes the raw JSON to convertMarketRecords and then hands results or
 * errors to the caller through TMUtils.runBlockInMainThread, so the callbacks run on the main
 * thread. A release first uploads an image when the release data carries image bytes, then submits
 * the record with the name the upload returned. Without image bytes it submits the given image
 * name directly.
 */
package com.velvotec.d2helper.mainbusiness.community.model.market

import com.velvotec.d2helper.mainbusiness.ugc.D2UGCModel
import com.velvotec.d2helper.utils.D2VersionUtils
import com.velvotec.tmutils.TMLanguage
import com.velvotec.tmutils.TMRegionManager
import com.velvotec.tmutils.TMUtils
import com.velvotec.tmutils.account.UserInfo
import com.velvotec.tmutils.extension.forEach
import com.velvotec.tmutils.extension.tm_safeGetStringValue
import com.velvotec.tmutils.utils.TMJsonUtils
import org.json.JSONArray
import org.json.JSONObject

class D2MarketDataUtils {
    companion object {
        /**
         * Builds one record per element that is a JSONObject and has an "author_info" object,
         * skipping all others silently. The result keeps input order, can be shorter than the
         * input, and is empty for an empty array.
         */
        fun convertMarketRecords(jsonArray: JSONArray): Array<D2MarketRecord> {
            val tmpRecords = arrayListOf<D2MarketRecord>()

            jsonArray.forEach { _, value ->
                val jsonRecord = value as? JSONObject ?: return@forEach

                // org.json optInt gives 0 when the key is missing or not numeric, so absent ids
                // and counts become 0 rather than failing the record.
                val id = jsonRecord.optInt("id")
                // For D4 records the stored text is parsed as JSON and its inner "desc" is taken;
                // if parsing yields null the raw text is kept. The replace then runs on both paths
                // and turns the two-character sequence backslash-n into real newlines.
                val desc = jsonRecord.tm_safeGetStringValue( "desc").let {
                    // D4 records are released with the description as the JSON text {"desc":"…"}
                    if (jsonRecord.optString("gameMode", "D2") == "D4") TMJsonUtils.safeBuildJsonObject(it)?.optString("desc") ?: it else it
                }.replace("\\n", "\n")
                val state = jsonRecord.tm_safeGetStringValue( "state")
                val platform = jsonRecord.tm_safeGetStringValue( "platform")
                val author = jsonRecord.tm_safeGetStringValue( "author")
                val image = jsonRecord.tm_safeGetStringValue( "image")
                val mainType = jsonRecord.tm_safeGetStringValue( "main_type")
                val subType = jsonRecord.tm_safeGetStringValue( "sub_type")
                val relatedId = jsonRecord.optInt("related_id")
                val priceType = jsonRecord.tm_safeGetStringValue( "price_type")
                val priceRelatedId = jsonRecord.optInt("price_related_id")
                val priceCount = jsonRecord.optInt("price_count")
                val roomInfo = jsonRecord.tm_safeGetStringValue( "room_info")
                val tmId = jsonRecord.tm_safeGetStringValue( "tm_id")
                val updateTime = jsonRecord.optLong("update_time")
                val createTime = jsonRecord.optLong("create_time")
                val thirdUrl = jsonRecord.tm_safeGetStringValue( "third_url")
                val name = jsonRecord.tm_safeGetStringValue( "name")
                val priceTypeName = jsonRecord.tm_safeGetStringValue( "price_type_name")
                // A flag is true only when the value is exactly 1; a missing key reads as 0 and
                // gives false.
                val seasonal = jsonRecord.optInt("seasonal") == 1
                val hardcore = jsonRecord.optInt("hardcore") == 1
                // Defaults to "D2" when absent, the same default the D4 check above uses, so both
                // reads agree.
                val gameMode = jsonRecord.optString("gameMode", "D2")

                // A record without author_info is dropped entirely, even though all its other
                // fields were already read.
                val jsonAuthorInfo = jsonRecord.optJSONObject("author_info")?: return@forEach

                val userInfo = D2UGCModel.convertUserJsonToObject(jsonAuthorInfo)

                // Arguments are positional, so their order must match the D2MarketRecord
                // constructor. Note that priceTypeName sits between priceRelatedId and priceCount,
                // not where it was read.
                tmpRecords.add(
                    D2MarketRecord(id, desc, state, platform, author, userInfo,
                    image, mainType, subType, relatedId, priceType, priceRelatedId, priceTypeName, priceCount,
                    roomInfo, tmId, updateTime, createTime, thirdUrl, name,
                    seasonal, hardcore, gameMode)
                )
            }

            return tmpRecords.toTypedArray()
        }

        ///获取市场某条记录请求
        fun fetchMarketRecord(
            id: Int,
            language: TMLanguage = TMRegionManager.shared().userLanguage(),
            // 回调均在主线程
            success: ((record:D2MarketRecord) -> Unit)?, fail: ((errorCode: String?, errorMsg:String?) -> Unit)?
        ) {
            // The single returned object is wrapped in a one-element array so the list converter
            // can be reused.
            D2MarketReqMrg.requestMarketRecord(
                id = id, language = language,
                success = { json ->
                    val jsonArray = JSONArray("[]")
                    jsonArray.put(json)
                    val records = convertMarketRecords(jsonArray)

                    TMUtils.runBlockInMainThread {
                        // If conversion dropped the object, for example because it had no
                        // author_info, fail is called with a null code and message. Callers must
                        // therefore treat null/null as a parse failure.
                        records.firstOrNull()?.let {
                            success?.invoke(it)
                        } ?: run {
                            fail?.invoke(null, null)
                        }
                    }
                },
                fail = { errorCode, errorMsg ->
                    TMUtils.runBlockInMainThread {
                        fail?.invoke(errorCode, errorMsg)
                    }
                }
            )
        }

        ///获取市场记录列表请求
        fun fetchMarketRecords(
            page: Int = 1, gameMode: D2VersionUtils.GameMode?,
            language: TMLanguage = TMRegionManager.shared().userLanguage(), filterData: Map<D2MarketFilterType, String>,
            userInfo: UserInfo? = null,
            // 回调均在主线程
            success: ((records: Array<D2MarketRecord>) -> Unit)?, fail: ((errorCode: String?, errorMsg:String?) -> Unit)?
        ) {
            // Conversion runs on whatever thread the request callback uses, and only the delivery
            // of records or errors is moved to the main thread.
            D2MarketReqMrg.requestMarketRecordsList(page, gameMode, language, filterData, userInfo,
                success = {
                    val records = convertMarketRecords(it)
                    TMUtils.runBlockInMainThread {
                        success?.invoke(records)
                    }
                },
                fail = { errorCode, errorMsg->
                    TMUtils.runBlockInMainThread {
                        fail?.invoke(errorCode, errorMsg)
                    }
                }
            )
        }

        /**
         * Unlike fetchMarketRecords, userInfo is required here and goes to the request in a
         * different argument position.
         */
        fun fetchMyMarketRecords(
            page: Int = 1, gameMode: D2VersionUtils.GameMode?, userInfo: UserInfo,
            language: TMLanguage = TMRegionManager.shared().userLanguage(), filterData: Map<D2MarketFilterType, String>,
            // 回调均在主线程
            success: ((records: Array<D2MarketRecord>) -> Unit)?, fail: ((errorCode: String?, errorMsg:String?) -> Unit)?
        ) {
            D2MarketReqMrg.requestMyMarketRecordsList(page, gameMode, userInfo, language, filterData,
                success = {
                    val records = convertMarketRecords(it)
                    TMUtils.runBlockInMainThread {
                        success?.invoke(records)
                    }
                },
                fail = { errorCode, errorMsg->
                    TMUtils.runBlockInMainThread {
                        fail?.invoke(errorCode, errorMsg)
                    }
                }
            )
        }

        fun insertOrUpdateReleaseRecord(
            id: Int? = null, gameMode: D2VersionUtils.GameMode,
            imageName: String?, releaseData: D2MarketReleaseData, userInfo: UserInfo,
            // 回调均在主线程
            success: ((record: Int) -> Unit)?, fail: ((errorCode: String?, errorMsg:String?) -> Unit)?
        ) {
            // Both branches below end in this block, so the submit request and its main-thread
            // forwarding are written once. It takes the image name to store with the record.
            val afterUploadImageBlk: ((imageName: String?) -> Unit) = { imgName ->
                D2MarketReqMrg.requestInsertOrUpdateMarketRecord(
                    id, gameMode, imgName, releaseData, userInfo,
                    success = {
                        TMUtils.runBlockInMainThread {
                            success?.invoke(it)
                        }
                    },
                    fail = { errorCode, errorMsg ->
                        TMUtils.runBlockInMainThread {
                            fail?.invoke(errorCode, errorMsg)
                        }
                    }
                )
            }

            // Only the byte half of the image pair decides whether an upload happens; the first
            // element is not read here.
            val imageBytes = releaseData.image?.second
            if (imageBytes != null) {
                // 需要上传图片，先上传图片
                D2MarketReqMrg.requestUploadImage(imageBytes, imageName, userInfo,
                    success = { newImageName: String ->
                        afterUploadImageBlk(newImageName)
                    },
                    fail = { errorCode, errorMsg ->
                        TMUtils.runBlockInMainThread {
                            // An upload failure goes straight to fail, and the record request is
                            // never sent.
                            fail?.invoke(errorCode, errorMsg)
                        }
                    }
                )
            }

            else {
                // With no bytes to upload, the caller's imageName is submitted unchanged, even
                // when it is null.
                afterUploadImageBlk(imageName)
            }
        }
    }
}
