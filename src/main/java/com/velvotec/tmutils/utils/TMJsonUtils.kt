/*
 * Parses text into a JSONArray or JSONObject and returns null on any thrown error, for example
 * when "[1,2]" is passed to the object parser.
 */
package com.velvotec.tmutils.utils

import org.json.JSONArray
import org.json.JSONObject

class TMJsonUtils {
    companion object {
        fun safeBuildJsonArray(json: String): JSONArray? {
            return try {
                JSONArray(json)
            } catch (e: Throwable) {
                null
            }
        }

        fun safeBuildJsonObject(json: String): JSONObject? {
            return try {
                JSONObject(json)
            } catch (e: Throwable) {
                null
            }
        }
    }
}
