/*
 * Builds GET requests to the game API host for item-related data and hands the parsed JSON to
 * caller callbacks. Each companion function parses `gameAPIHost`, appends a path and query
 * parameters with `Uri.Builder`, then sends the URL through the shared `TMHTTPClientManager`. The
 * response body is read as a string (an absent body becomes an empty string) and parsed with the
 * `TMJsonUtils` safe builders. A transport error is passed on to `failure` with its exception,
 * while a body that does not yield the expected JSON calls `failure(null)`. `requestDrops` and
 * `requestItem` may also carry an optional `sign` query value.
 */
package com.velvotec.d2helper.mainbusiness.item.model

import android.net.Uri
import com.velvotec.d2helper.utils.gameAPIHost
import com.velvotec.tmutils.TMLanguage
import com.velvotec.tmutils.extension.tm_safeGet
import com.velvotec.tmutils.utils.TMHTTPClientManager
import com.velvotec.tmutils.utils.TMJsonUtils
import org.json.JSONArray
import org.json.JSONObject

/**
 * Has no instance state; all requests live in the companion object, so callers use the class name
 * without constructing it.
 */
class D2ItemRequestManager {

    /**
     * Chooses which query parameter `requestItemList` filters by, using `value` as the parameter
     * name. For example, `heroClass` with fetch value "3" produces
     * `items?hero_class=3&local=<language>`.
     */
    enum class ItemListFetchMethod(val value: String) {

        subclass("sub_class"),
        heroClass("hero_class"),
        setId("set_id"),
    }

    companion object {

        /**
         * Fetches `sign?id=<key>` and expects a JSON object at the top level. A body that is not
         * an object, such as an array or plain text, ends in `failure(null)`.
         */
        fun requestSign(
            key: String,
            success: ((JSONObject) -> Unit)?,
            failure: ((Exception?) -> Unit)?
        ) {

            // Every function starts from a fresh builder on the host, so paths and parameters
            // never carry over between calls.
            val builder = Uri.parse(TMHTTPClientManager.gameAPIHost).buildUpon()

            // `appendEncodedPath` adds the text as-is, without escaping, which is why
            // multi-segment paths such as "v2/drops" later keep their slash.
            builder.appendEncodedPath("sign")

            // `appendQueryParameter` escapes both name and value, so a key containing '&' or
            // spaces cannot split into extra parameters.
            builder.appendQueryParameter("id", key)

            TMHTTPClientManager.shared().request(
                TMHTTPClientManager.RequestType.GET,
                builder.build().toString(),
                null,
                success = { response ->
                    val json = TMJsonUtils.safeBuildJsonObject(response.body?.string() ?: "")
                    if (json != null) {
                        success?.invoke(json)
                    } else {
                        // A null exception marks "response received but unusable", as opposed to
                        // the non-null exception forwarded from the transport failure.
                        failure?.invoke(null)
                    }
                },
                failure = { e ->
                    failure?.invoke(e)
                }
            )
        }

        /**
         * Fetches the subclasses of a class in the given language, and expects a bare JSON array
         * as the body.
         */
        fun requestItemSubclassList(
            classId: String,
            language: TMLanguage,
            success: ((JSONArray) -> Unit)?,
            failure: ((Exception?) -> Unit)?
        ) {

            val builder = Uri.parse(TMHTTPClientManager.gameAPIHost).buildUpon()

            builder.appendEncodedPath("subclasses")

            // Sends the class id under the name "class" and the language under "local", which is
            // the same language key every other localized request here uses.
            builder.appendQueryParameter("class", classId)
                .appendQueryParameter("local", language.value)

            TMHTTPClientManager.shared().request(
                TMHTTPClientManager.RequestType.GET,
                builder.build().toString(),
                null,
                success = { response ->
                    val data = TMJsonUtils.safeBuildJsonArray(response.body?.string() ?: "")
                    if (data != null) {
                        success?.invoke(data)
                    } else {
                        failure?.invoke(null)
                    }
                },
                failure = { e ->
                    failure?.invoke(e)
                }
            )
        }

        /**
         * Fetches the item set list, and expects a bare JSON array just like the subclass request.
         */
        fun requestItemSetList(
            language: TMLanguage,
            success: ((JSONArray) -> Unit)?,
            failure: ((Exception?) -> Unit)?
        ) {

            val builder = Uri.parse(TMHTTPClientManager.gameAPIHost).buildUpon()

            builder.appendEncodedPath("sets")

            builder.appendQueryParameter("local", language.value)

            TMHTTPClientManager.shared().request(
                TMHTTPClientManager.RequestType.GET,
                builder.build().toString(),
                null,
                success = { response ->
                    val data = TMJsonUtils.safeBuildJsonArray(response.body?.string() ?: "")
                    if (data != null) {
                        success?.invoke(data)
                    } else {
                        failure?.invoke(null)
                    }
                },
                failure = { e ->
                    failure?.invoke(e)
                }
            )
        }

        /**
         * Fetches items filtered by one criterion, and only one `ItemListFetchMethod` parameter is
         * sent per call.
         */
        fun requestItemList(
            fetchMethod: ItemListFetchMethod,
            fetchValue: String,
            language: TMLanguage,
            success: ((JSONArray) -> Unit)?,
            failure: ((Exception?) -> Unit)?
        ) {

            val builder = Uri.parse(TMHTTPClientManager.gameAPIHost).buildUpon()

            builder.appendEncodedPath("items")

            // The parameter name comes from the enum, so adding a filter only needs a new enum
            // entry whose `value` the server accepts.
            builder.appendQueryParameter(fetchMethod.value, fetchValue)
                .appendQueryParameter("local", language.value)

            TMHTTPClientManager.shared().request(
                TMHTTPClientManager.RequestType.GET,
                builder.build().toString(),
                null,
                success = { response ->
                    val data = TMJsonUtils.safeBuildJsonArray(response.body?.string() ?: "")
                    if (data != null) {
                        success?.invoke(data)
                    } else {
                        failure?.invoke(null)
                    }
                },
                failure = { e ->
                    failure?.invoke(e)
                }
            )
        }

        /**
         * Unlike the plain list requests, the hot items body is an object whose "data" field holds
         * the array. A missing or non-array "data" field fails with null.
         */
        fun requestHotItemList(
            language: TMLanguage,
            success: ((JSONArray) -> Unit)?,
            failure: ((Exception?) -> Unit)?
        ) {

            val builder = Uri.parse(TMHTTPClientManager.gameAPIHost).buildUpon()

            builder.appendEncodedPath("hot-items")

            builder.appendQueryParameter("local", language.value)

            TMHTTPClientManager.shared().request(
                TMHTTPClientManager.RequestType.GET,
                builder.build().toString(),
                null,
                success = { response ->
                    val json = TMJsonUtils.safeBuildJsonObject(response.body?.string() ?: "")
                    val data = json?.optJSONArray("data")
                    if (data != null) {
                        success?.invoke(data)
                    } else {
                        failure?.invoke(null)
                    }
                },
                failure = { e ->
                    failure?.invoke(e)
                }
            )
        }

        /**
         * Fetches the runeword list, and expects a bare top-level JSON array.
         */
        fun requestRunewordsList(
            language: TMLanguage,
            success: ((JSONArray) -> Unit)?,
            failure: ((Exception?) -> Unit)?
        ) {

            val builder = Uri.parse(TMHTTPClientManager.gameAPIHost).buildUpon()

            builder.appendEncodedPath("runewords_list")

            builder.appendQueryParameter("local", language.value)

            TMHTTPClientManager.shared().request(
                TMHTTPClientManager.RequestType.GET,
                builder.build().toString(),
                null,
                success = { response ->
                    val data = TMJsonUtils.safeBuildJsonArray(response.body?.string() ?: "")
                    if (data != null) {
                        success?.invoke(data)
                    } else {
                        failure?.invoke(null)
                    }
                },
                failure = { e ->
                    failure?.invoke(e)
                }
            )
        }

        /**
         * Same wrapped shape as `requestHotItemList`: the array is taken from the object's "data"
         * field, and a missing field ends in `failure(null)`.
         */
        fun requestHotRunewordsList(
            language: TMLanguage,
            success: ((JSONArray) -> Unit)?,
            failure: ((Exception?) -> Unit)?
        ) {

            val builder = Uri.parse(TMHTTPClientManager.gameAPIHost).buildUpon()

            builder.appendEncodedPath("hot_runewords_list")

            builder.appendQueryParameter("local", language.value)

            TMHTTPClientManager.shared().request(
                TMHTTPClientManager.RequestType.GET,
                builder.build().toString(),
                null,
                success = { response ->
                    val json = TMJsonUtils.safeBuildJsonObject(response.body?.string() ?: "")
                    val data = json?.optJSONArray("data")
                    if (data != null) {
                        success?.invoke(data)
                    } else {
                        failure?.invoke(null)
                    }
                },
                failure = { e ->
                    failure?.invoke(e)
                }
            )
        }

        /**
         * Fetches drop data for one item. Success returns the "data" array together with the
         * "sign" string read from the response, not the `sign` argument, because the inner `val
         * sign` shadows the parameter.
         */
        fun requestDrops(
            itemId: Int,
            sign: String?,
            language: TMLanguage,
            success: ((JSONArray, String?) -> Unit)?,
            failure: ((Exception?) -> Unit)?
        ) {

            val builder = Uri.parse(TMHTTPClientManager.gameAPIHost).buildUpon()

            // "v2/drops" is appended unencoded, so it forms two path segments.
            builder.appendEncodedPath("v2/drops")

            builder.appendQueryParameter("item_id", itemId.toString())
                .appendQueryParameter("local", language.value)

            // Without a sign the parameter is left out entirely, rather than being sent empty.
            if (sign != null) {
                builder.appendQueryParameter("sign", sign)
            }

            TMHTTPClientManager.shared().request(
                TMHTTPClientManager.RequestType.GET,
                builder.build().toString(),
                null,
                success = { response ->

                    val json = TMJsonUtils.safeBuildJsonObject(response.body?.string() ?: "")
                    val data = json?.tm_safeGet("data") as? JSONArray
                    val sign = json?.tm_safeGet("sign") as? String

                    if (data != null) {
                        // `sign` may be null here if the response has no string "sign" field. A
                        // non-string value also yields null because of the safe cast.
                        success?.invoke(data, sign)
                    } else if (!sign.isNullOrEmpty()) {
                        // A response with no usable "data" but a non-empty "sign" still succeeds,
                        // with an empty array. For example, `{"sign":"x"}` gives success([], "x"),
                        // while `{"sign":""}` falls through to failure.
                        success?.invoke(JSONArray(), sign)
                    } else {
                        failure?.invoke(null)
                    }
                },
                failure = { e ->
                    failure?.invoke(e)
                }
            )
        }

        /**
         * Fetches one item as a JSON object from "v2/item", using "id" as the parameter name
         * rather than "item_id" as in `requestDrops`.
         */
        fun requestItem(
            itemId: Int,
            sign: String?,
            language: TMLanguage,
            success: ((JSONObject) -> Unit)?,
            failure: ((Exception?) -> Unit)?
        ) {

            val builder = Uri.parse(TMHTTPClientManager.gameAPIHost).buildUpon()

            builder.appendEncodedPath("v2/item")

            builder.appendQueryParameter("id", itemId.toString())
                .appendQueryParameter("local", language.value)

            // As in `requestDrops`, a null sign omits the parameter. Unlike `requestDrops`, this
            // function does not read a sign back from the response.
            if (sign != null) {
                builder.appendQueryParameter("sign", sign)
            }

            TMHTTPClientManager.shared().request(
                TMHTTPClientManager.RequestType.GET,
                builder.build().toString(),
                null,
                success = { response ->
                    val json = TMJsonUtils.safeBuildJsonObject(response.body?.string() ?: "")
                    if (json != null) {
                        success?.invoke(json)
                    } else {
                        failure?.invoke(null)
                    }
                },
                failure = { e ->
                    failure?.invoke(e)
                }
            )
        }
    }
}
