/*
 * Keeps a process-wide Application reference and static helpers for drawable lookup through it,
 * enum lookup by name or rawValue, running blocks on the main thread through coroutines, and UTF-8
 * URL encoding and decoding. Set application before calling getDrawableInAPP, or it returns null.
 * The drawable, enum-name and URL helpers catch exceptions and return null instead.
 */
package com.velvotec.tmutils

import android.annotation.SuppressLint
import android.app.Application
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.os.Looper
import androidx.annotation.DrawableRes
import androidx.core.content.res.ResourcesCompat
import java.net.URLDecoder
import java.net.URLEncoder
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

// Does nothing; the message is never evaluated.
fun smartMessage(lazyMessage: () -> Any) {
}

@SuppressLint("StaticFieldLeak")
class TMUtils {

    companion object {

        /** The underlying application object. Basically it's an application context */
        var application: Application? = null

        fun getDrawableInAPP(
            @DrawableRes id: Int,
            theme: Resources.Theme? = null,
        ): Drawable? {
            // Without an application, it returns null before touching any resources.
            val resources = application?.resources ?: return null
            return try {
                ResourcesCompat.getDrawable(resources, id, theme)
            } catch (e: java.lang.Exception) {
                null
            }
        }

        /**
         * Reified so enumValueOf can resolve T at the call site; an unknown name throws inside,
         * which becomes null.
         */
        inline fun <reified T : Enum<T>> safeEnumValueOf(name: String): T? {
            return try {
                enumValueOf<T>(name)
            }catch (e: Exception) {
                null
            }
        }

        /**
         * Always returns null.
         */
        fun <T : Enum<T>?, R> safeEnumRawValueOf(rawValue: R): T? = null

        /**
         * The constant whose rawValue equals rawValue, or null when none does.
         */
        inline fun <reified T> safeInitRawValueEnum(rawValue: Any?): T? where T : Enum<T>, T : com.velvotec.tmutils.extension.TMEnumBase<*> =
            enumValues<T>().firstOrNull { it.rawValue == rawValue }

        fun  runBlockInMainThread(block: () -> Unit) {
            // Always posts, even from the main thread, so block runs after this returns.
            GlobalScope.launch(Dispatchers.Main) {
                block()
            }
        }

        fun  runBlockInMainThreadIfNeed(block: () -> Unit) {
            // On the main thread block runs synchronously, otherwise it is posted and may finish
            // after the caller continues.
            if (currentIsMainThread()) {
                block()
            }else{
                GlobalScope.launch(Dispatchers.Main) {
                    block()
                }
            }
        }

        fun currentIsMainThread(): Boolean {
            return Looper.getMainLooper().thread == Thread.currentThread();
        }

        fun tm_safeDecode(string: String): String? {
            return try {
                // For example "a%20b" and "a+b" both give "a b"; a broken escape such as "%2"
                // throws and yields null.
                URLDecoder.decode(string, "utf-8")
            }catch (e: Exception) {
                null
            }
        }

        fun tm_safeEncode(string: String): String? {
            // Form encoding: a space becomes "+", not "%20".
            return try {
                URLEncoder.encode(string, "utf-8")
            }catch (e: Exception) {
                null
            }
        }
    }
}
