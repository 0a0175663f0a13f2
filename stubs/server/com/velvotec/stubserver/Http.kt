// Stands in for the maker's server: written for this project from the app's callers, not from
// the maker's code. Request and response helpers shared by every route group.
package com.velvotec.stubserver

import org.json.JSONArray
import org.json.JSONObject
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.net.URLDecoder
import java.util.TreeMap
import java.util.zip.CRC32
import java.util.zip.DeflaterOutputStream

typealias Handler = (Req) -> Res

/** One request: query and form params merged (form wins), headers case-insensitive, raw body. */
class Req(
    val method: String,
    val path: String,
    val params: Map<String, String>,
    val headers: Map<String, String>,
    val body: ByteArray,
) {
    /** For prefix routes: the part of the path after the prefix. */
    var rest: String = ""

    fun param(name: String): String? = params[name]
    fun int(name: String, default: Int = 0): Int = params[name]?.trim()?.toIntOrNull() ?: default
    fun header(name: String): String? = headers[name]
    val tmId: String? get() = header("tm_id")
    val token: String? get() = header("tm_token")

    companion object {
        fun parseParams(raw: String?, into: MutableMap<String, String>) {
            if (raw.isNullOrEmpty()) return
            for (pair in raw.split('&')) {
                if (pair.isEmpty()) continue
                val i = pair.indexOf('=')
                val k = if (i < 0) pair else pair.substring(0, i)
                val v = if (i < 0) "" else pair.substring(i + 1)
                into[URLDecoder.decode(k, "UTF-8")] = URLDecoder.decode(v, "UTF-8")
            }
        }

        fun headerMap(): MutableMap<String, String> = TreeMap(String.CASE_INSENSITIVE_ORDER)
    }
}

class Res(val status: Int, val contentType: String, val body: ByteArray) {
    val headers = LinkedHashMap<String, String>()
    val text: String get() = String(body, Charsets.UTF_8)
}

/** Wraps Kotlin values (Map, List, arrays, null) as org.json values. */
fun wrapJson(v: Any?): Any = when (v) {
    null -> JSONObject.NULL
    is JSONObject, is JSONArray, is String, is Number, is Boolean -> v
    is Map<*, *> -> JSONObject().also { o -> v.forEach { (k, x) -> o.put(k.toString(), wrapJson(x)) } }
    is Iterable<*> -> JSONArray().also { a -> v.forEach { a.put(wrapJson(it)) } }
    is Array<*> -> wrapJson(v.toList())
    else -> JSONObject.wrap(v) ?: v.toString()
}

fun jsonOf(vararg pairs: Pair<String, Any?>): JSONObject =
    JSONObject().also { o -> pairs.forEach { (k, v) -> if (v != null) o.put(k, wrapJson(v)) } }

/** Bare JSON (object, array, or anything wrapJson takes). */
fun json(value: Any?, status: Int = 200): Res =
    Res(status, "application/json; charset=utf-8", wrapJson(value).toString().toByteArray(Charsets.UTF_8))

/** GAME envelope `{"state":"0","msg":…,"data":…}`; `state` is a JSON string; data left out when null. */
fun game(data: Any? = null, state: String = "0", msg: String = "", vararg extra: Pair<String, Any?>): Res =
    json(jsonOf("state" to state, "msg" to msg, "data" to data, *extra))

/** ACCT envelope `{"code":"0","message":…, …extra}`; `code` is a JSON string. */
fun acct(code: String = "0", message: String = "", vararg extra: Pair<String, Any?>): Res =
    json(jsonOf("code" to code, "message" to message, *extra))

fun bytes(body: ByteArray, contentType: String, status: Int = 200): Res = Res(status, contentType, body)

fun text(body: String, status: Int = 200): Res = Res(status, "text/plain; charset=utf-8", body.toByteArray())

fun notFound(what: String = "not found"): Res = text(what, 404)

fun contentTypeOf(name: String): String = when (name.substringAfterLast('.', "").lowercase()) {
    "png" -> "image/png"
    "jpg", "jpeg" -> "image/jpeg"
    "gif" -> "image/gif"
    "webp" -> "image/webp"
    "json" -> "application/json; charset=utf-8"
    "html", "htm" -> "text/html; charset=utf-8"
    "js" -> "application/javascript"
    "css" -> "text/css"
    else -> "application/octet-stream"
}

fun isImageName(name: String) = contentTypeOf(name).startsWith("image/")

/** A small solid PNG whose colour comes from the name: stands in for any icon the data names. */
fun placeholderPng(name: String, size: Int = 32): ByteArray {
    val rgb = name.hashCode() and 0xFFFFFF
    val raw = ByteArrayOutputStream()
    repeat(size) {
        raw.write(0)
        repeat(size) { raw.write(rgb shr 16 and 255); raw.write(rgb shr 8 and 255); raw.write(rgb and 255) }
    }
    val idat = ByteArrayOutputStream().also { o -> DeflaterOutputStream(o).use { it.write(raw.toByteArray()) } }
    val out = ByteArrayOutputStream()
    val data = DataOutputStream(out)
    data.write(byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte(), 13, 10, 26, 10))
    fun chunk(type: String, payload: ByteArray) {
        val typed = type.toByteArray() + payload
        data.writeInt(payload.size)
        data.write(typed)
        data.writeInt(CRC32().also { it.update(typed) }.value.toInt())
    }
    val ihdr = ByteArrayOutputStream().also { o ->
        DataOutputStream(o).run { writeInt(size); writeInt(size); write(byteArrayOf(8, 2, 0, 0, 0)) }
    }
    chunk("IHDR", ihdr.toByteArray())
    chunk("IDAT", idat.toByteArray())
    chunk("IEND", ByteArray(0))
    return out.toByteArray()
}
