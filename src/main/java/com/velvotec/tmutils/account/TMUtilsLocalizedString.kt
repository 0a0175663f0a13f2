/*
 * Looks up account texts by a key made from their English wording.
 */
package com.velvotec.tmutils.account

import com.velvotec.tmutils.TMLocalizedStringManager

/**
 * The account texts, keyed by their English wording: the resource name is that wording with every
 * run of characters other than letters and digits made "_"; when it is missing, the English shows.
 */
fun tmUtilsLocalizedString(english: String): String {
    // For example, "Log in?" becomes the key "Log_in_".
    return TMLocalizedStringManager.shared().localizedString(english.replace(Regex("[^A-Za-z0-9]+"), "_"), english)
}
