/*
 * Adds null-returning accessors to org.json objects, an index-aware loop over arrays, base64 PNG
 * encoding of bitmaps, and hex MD5 digests of strings and byte arrays.
 */
package com.velvotec.tmutils.extension

import android.graphics.Bitmap
import android.util.Base64

import java.io.ByteArrayOutputStream
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

import org.apache.commons.codec.binary.Hex
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

fun JSONObject.tm_safeGet(name: String): Any? {
    return try { this.get(name) } catch (e: JSONException) { null }
}

fun JSONObject.tm_safeGetString(name: String): String? {
    // There is no coercion here: a number stored under the key, such as 5, yields null rather than
    // "5".
    return opt(name) as? String
}

fun JSONObject.tm_safeGetStringValue(name: String, default: String = ""): String {
    return tm_safeGetString(name) ?: default
}

fun JSONObject.tm_safeGetInt(name: String): Int? {
    // getInt also converts numeric strings, so "12" gives 12; a missing or non-numeric value gives
    // null.
    return try { this.getInt(name) } catch (e: JSONException) { null }
}

fun JSONObject.tm_safeGetLong(name: String): Long? {
    return try { this.getLong(name) } catch (e: JSONException) { null }
}

fun JSONArray.tm_empty(): Boolean {
    return this.length() < 1
}

fun JSONArray.forEach(block: (Int, Any) -> Unit) {
    val count = this.length()
    (0 until count).forEach { index ->
        this.get(index)?.let {
            block(index, it)
        }
    }
}

fun Bitmap.base64EncodedString(): String? {
    try {
        ByteArrayOutputStream().use { bos ->
            compress(Bitmap.CompressFormat.PNG, 100, bos)
            bos.flush()
            bos.close()
            // Closing a ByteArrayOutputStream has no effect, so its bytes stay readable; NO_WRAP
            // keeps the result on one line.
            val base64 = Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP)
            return base64
        }
    } catch (e: Exception) {
        return null
    }
}

@Throws(NoSuchAlgorithmException::class)
fun String.tm_toMD5(): String {
    val digest = MessageDigest.getInstance("MD5")
    val bytes = digest.digest(toByteArray())
    // The text is encoded as UTF-8 first, and the 16 digest bytes become 32 lowercase hex
    // characters.
    return String(Hex.encodeHex(bytes))
}

fun ByteArray.tm_toMD5(): String {
    val digest = MessageDigest.getInstance("MD5")
    val bytes = digest.digest(this)
    return String(Hex.encodeHex(bytes))
}
