/*
 * Tells which app package is running, and stores the chosen game mode as its enum name in user
 * preferences, reading it back with D2 as the default.
 */
package com.velvotec.d2helper.utils

import com.velvotec.tmutils.TMUserPreference
import com.velvotec.tmutils.TMUtils

class D2VersionUtils {

    enum class VersionType(val packageName: String) {
        D2Helper("com.velvotec.d2helper"),
        DCore("com.velvotec.anheihe")
    }

    enum class GameMode {
        D2,
        D4;

        fun displayName() = when(this) {
            D2 -> "暗黑2"
            D4 -> "暗黑4"
        }
    }

    companion object {
        fun appType(): VersionType {
            val application = TMUtils.application
            // A null application or any other package name is treated as D2Helper.
            return when(application?.packageName) {
                VersionType.DCore.packageName -> VersionType.DCore
                VersionType.D2Helper.packageName -> VersionType.D2Helper
                else -> VersionType.D2Helper
            }
        }

        private const val gameModeStorageKey = "tm_game_mode"

        fun getGameMode(): GameMode {
            val value = TMUserPreference.getString(gameModeStorageKey)
            return if (value != null) {
                var result: GameMode? = null
                try {
                    // valueOf is case-sensitive and throws on unknown names, so a stored "D4"
                    // gives D4, but "d4" or the name of a renamed constant falls back to D2.
                    result = GameMode.valueOf(value)
                } catch (e: Exception) {
                }

                result ?: GameMode.D2
            } else {
                GameMode.D2
            }
        }

        fun setGameMode(value: GameMode) {
            TMUserPreference.saveString(gameModeStorageKey, value.name)
        }
    }
}
