/*
 * Singleton that looks up a string resource named key_locale for the current user language and
 * returns the given default when no such resource exists.
 */
package com.velvotec.tmutils

class TMLocalizedStringManager private constructor() {

    companion object {
        fun shared():TMLocalizedStringManager {
            return Helper.instance
        }
    }
    private object Helper {
        val instance = TMLocalizedStringManager()
    }

    fun localizedString(key: String, defaultValue: String = ""): String {
        val packageName = TMUtils.application?.packageName ?: return defaultValue
        val userLanguage = TMRegionManager.shared().userLanguage()
        // For key "title" and Korean, this looks up the string resource "title_ko_KR";
        // getIdentifier yields 0 when there is none.
        val identifier = TMUtils.application?.applicationContext?.resources?.getIdentifier(
            key + "_" + userLanguage.value,
            "string",
            packageName
        )
        if (identifier != null && identifier != 0) {
            return TMUtils.application?.applicationContext?.resources?.getString(identifier) ?: defaultValue
        }
        return defaultValue
    }
}
