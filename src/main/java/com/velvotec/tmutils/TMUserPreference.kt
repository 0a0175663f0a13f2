/*
 * Static wrappers over one private shared-preferences store, the same file TMRegionManager uses
 * for the language key. Writes commit synchronously and report whether they succeeded. Reads
 * return null, false or 0 both when the key is absent and when the application is not yet
 * available, so callers cannot tell those cases apart.
 */
package com.velvotec.tmutils

import android.content.Context

class TMUserPreference {

    companion object {
        private const val kSharedPreferenceKey = "TMUtils"

        /**
         * Returns false when there is no application context; otherwise it returns the result of
         * the commit.
         */
        fun remove(key: String): Boolean {
            val context = TMUtils.application?.applicationContext ?: return false
            val sharePrefs = context.getSharedPreferences(kSharedPreferenceKey, Context.MODE_PRIVATE)

            val editor = sharePrefs?.edit()
            editor?.remove(key)
            return editor?.commit() ?: false
        }

        /**
         * Keys share a namespace with userLanguage, so saving or removing that key here changes
         * the language TMRegionManager reports without notifying its observers.
         */
        fun saveString(key: String, value: String): Boolean {
            val context = TMUtils.application?.applicationContext ?: return false
            val sharePrefs = context.getSharedPreferences(kSharedPreferenceKey, Context.MODE_PRIVATE)

            val editor = sharePrefs?.edit()
            editor?.putString(key, value)
            return editor?.commit() ?: false
        }

        fun saveBoolean(key: String, value: Boolean): Boolean {
            val context = TMUtils.application?.applicationContext ?: return false
            val sharePrefs = context.getSharedPreferences(kSharedPreferenceKey, Context.MODE_PRIVATE)

            val editor = sharePrefs?.edit()
            editor?.putBoolean(key, value)
            return editor?.commit() ?: false
        }

        fun saveInt(key: String, value: Int): Boolean {
            val context = TMUtils.application?.applicationContext ?: return false
            val sharePrefs = context.getSharedPreferences(kSharedPreferenceKey, Context.MODE_PRIVATE)

            val editor = sharePrefs?.edit()
            editor?.putInt(key, value)
            return editor?.commit() ?: false
        }

        fun getString(key: String): String? {
            val context = TMUtils.application?.applicationContext ?: return null
            val sharePrefs = context.getSharedPreferences(kSharedPreferenceKey, Context.MODE_PRIVATE)

            return sharePrefs.getString(key, null)
        }

        fun getBoolean(key: String): Boolean {
            val context = TMUtils.application?.applicationContext ?: return false
            val sharePrefs = context.getSharedPreferences(kSharedPreferenceKey, Context.MODE_PRIVATE)

            // SharedPreferences throws ClassCastException when a key stored with another type is
            // read here.
            return sharePrefs.getBoolean(key, false)
        }

        fun getInt(key: String): Int {
            val context = TMUtils.application?.applicationContext ?: return 0
            val sharePrefs = context.getSharedPreferences(kSharedPreferenceKey, Context.MODE_PRIVATE)

            // A missing key reads as 0, which looks the same as a stored 0.
            return sharePrefs.getInt(key, 0)
        }
    }
}
