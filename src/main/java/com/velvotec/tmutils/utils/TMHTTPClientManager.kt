/*
 * Wraps one OkHttpClient, shared through shared(), behind helpers for asynchronous, blocking and
 * image requests. buildRequest builds every request. request runs calls on OkHttp's dispatcher,
 * syncRequest runs them on the calling thread, and downloadImage is request with a bitmap decode
 * on top.
 */
package com.velvotec.tmutils.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.IOException

/**
 * The one HTTP client of the app. GET params go in the query string, POST params are sent
 * form-urlencoded, headers as HTTP headers. Callbacks run on OkHttp's background thread.
 *
 * The system property `tm.server` (e.g. `http://127.0.0.1:8123/`), when set, sends every request
 * to that scheme, host and port, keeping path and query.
 */
class TMHTTPClientManager {

    enum class RequestType { GET, POST }

    val client: OkHttpClient = OkHttpClient.Builder()
        .addInterceptor { chain ->
            val request = chain.request()
            // Read on every request, so setting or clearing the property takes effect for the next
            // call. A value that is not a URL is ignored.
            val server = System.getProperty("tm.server")?.toHttpUrlOrNull()
            if (server == null) chain.proceed(request) else {
                val url = request.url.newBuilder().scheme(server.scheme).host(server.host).port(server.port).build()
                chain.proceed(request.newBuilder().url(url).build())
            }
        }
        .build()

    private fun buildRequest(type: RequestType, url: String, params: Map<String, Any?>?, headers: Map<String, Any?>?): Request {
        val builder = Request.Builder()
        // Null values are left out, and other values are sent with toString, so 3 becomes "3" and
        // a null param never appears as "null".
        headers?.forEach { (key, value) -> if (value != null) builder.addHeader(key, value.toString()) }
        if (type == RequestType.GET) {
            val urlBuilder = url.toHttpUrl().newBuilder()
            params?.forEach { (key, value) -> if (value != null) urlBuilder.addQueryParameter(key, value.toString()) }
            builder.url(urlBuilder.build()).get()
        } else {
            val form = FormBody.Builder()
            params?.forEach { (key, value) -> if (value != null) form.add(key, value.toString()) }
            builder.url(url).post(form.build())
        }
        return builder.build()
    }

    /** success gets every answer the server gives, whatever its status; failure a transport error. */
    fun request(
        type: RequestType, url: String, params: Map<String, Any?>?, headers: Map<String, Any?>? = null,
        success: (Response) -> Unit, failure: (Exception) -> Unit
    ) {
        // A malformed URL, or a header name or value that OkHttp rejects, throws
        // IllegalArgumentException while the request is built. That exception goes to failure on
        // the calling thread instead of escaping.
        val request = try {
            buildRequest(type, url, params, headers)
        } catch (e: IllegalArgumentException) {
            failure(e)
            return
        }
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                failure(e)
            }

            override fun onResponse(call: Call, response: Response) {
                // use closes the response once success returns, so the body must be read inside
                // success.
                response.use { success(it) }
            }
        })
    }

    /** Blocking; the first half is the response, the second the error. */
    fun syncRequest(type: RequestType, url: String, params: Map<String, Any?>?, headers: Map<String, Any?>?): Pair<Response?, Exception?> {
        return try {
            // The caller owns the returned response and must close it. Build errors land in the
            // second half too.
            Pair(client.newCall(buildRequest(type, url, params, headers)).execute(), null)
        } catch (e: Exception) {
            Pair(null, e)
        }
    }

    /** completion gets null when the download or the decoding fails. */
    fun downloadImage(url: String, completion: (Bitmap?) -> Unit) {
        request(RequestType.GET, url, null, null, { response ->
            val bytes = try {
                // A non-2xx status gives null without reading the body.
                if (response.isSuccessful) response.body?.bytes() else null
            } catch (e: IOException) {
                null
            }
            // decodeByteArray yields null for bytes that are not an image, so completion sees null
            // then too. completion runs on OkHttp's thread.
            completion(bytes?.let { BitmapFactory.decodeByteArray(it, 0, it.size) })
        }, { completion(null) })
    }

    companion object {
        fun shared(): TMHTTPClientManager {
            // The holder object creates the instance on the first call, and JVM class
            // initialisation makes that happen only once.
            return Helper.instance
        }
    }

    private object Helper {
        val instance = TMHTTPClientManager()
    }
}
