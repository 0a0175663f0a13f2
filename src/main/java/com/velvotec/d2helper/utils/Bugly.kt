/*
 * Logs reports at info level under the given tag, holds the log tags for drops and classes, and
 * picks English text for English (US) users.
 */
package com.velvotec.d2helper.utils

import android.util.Log
import com.velvotec.tmutils.TMLanguage
import com.velvotec.tmutils.TMRegionManager

/** Stand-in for the crash/report SDK that D2ItemUtils reports to: it only logs. */
object Bugly {
    fun report(msg: String, tag: String) {
        Log.i(tag, msg)
    }
}

object Constants {
    const val classesLogTag = "D2Classes"
    const val dropLogTag = "D2Drops"
}

/** The English text for users whose language is en_US, otherwise this text. */
fun String.localizedEN(en: String): String {
    // Only TMLanguage.EnglishUS gets en, so "A".localizedEN("B") is "B" there and "A" for every
    // other language.
    return if (TMRegionManager.shared().userLanguage() == TMLanguage.EnglishUS) en else this
}
