/*
 * Observable singleton that decides the app language: a stored user choice wins, and otherwise the
 * language is inferred from the default locale. Changing the choice stores it in shared
 * preferences and notifies observers, so the UI can refresh.
 */
package com.velvotec.tmutils

import android.content.Context
import java.util.Locale
import java.util.Observable

class TMRegionManager private constructor(): Observable() {

    companion object {
        fun shared(): TMRegionManager {
            return Helper.instance
        }
    }
    private object Helper {
        val instance = TMRegionManager()
    }

    /**
     * This is the same preferences file name that TMUserPreference uses, so both share one store.
     */
    private val kSharedPreferenceKey = "TMUtils"
    private val kUserLanguageKey = "userLanguage"

    fun systemLanguage(): TMLanguage {
        // Matches substrings of the locale string, so the script tags Hans and Hant also map to
        // simplified or traditional Chinese; any other locale becomes English.
        val locale = Locale.getDefault().toString()
        if (locale.contains("zh_CN")) {
            return TMLanguage.ChineseS
        } else if (locale.contains("Hans")) {
            return TMLanguage.ChineseS
        } else if (locale.contains("zh_TW")) {
            return TMLanguage.ChineseT
        } else if (locale.contains("Hant")) {
            return TMLanguage.ChineseT
        } else if (locale.contains("ko_KR")) {
            return TMLanguage.Korean
        }
        return TMLanguage.EnglishUS
    }

    fun userLanguage(): TMLanguage {
        val context = TMUtils.application?.applicationContext ?: return systemLanguage()
        val raw = context.getSharedPreferences(kSharedPreferenceKey, Context.MODE_PRIVATE)
            .getString(kUserLanguageKey, null)

        // The stored value is the enum name, and a name that is not recognised falls back to the
        // system language.
        raw?.let {
            try {
                val result = TMLanguage.valueOf(it)
                return result
            } catch (e: Exception) {
            }
        }
        return systemLanguage()
    }

    fun setUserLanguage(language: TMLanguage) {
        // Returning early for an unchanged language avoids a needless write and notification.
        if (userLanguage() == language) {
            return
        }

        val context = TMUtils.application?.applicationContext ?: return
        val sharePrefs = context.getSharedPreferences(kSharedPreferenceKey, Context.MODE_PRIVATE)

        val editor = sharePrefs?.edit()
        editor?.putString(kUserLanguageKey, language.name)
        editor?.commit()
        this.setChanged()
        this.notifyObservers()
    }

}
