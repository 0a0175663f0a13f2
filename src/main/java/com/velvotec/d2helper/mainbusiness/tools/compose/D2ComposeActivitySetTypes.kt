/*
 * Parses a JSON array of type names, puts a fixed first entry ahead of them, and hands the list to
 * SetTypesAction on the main thread.
 */
package com.velvotec.d2helper.mainbusiness.tools.compose

import com.velvotec.tmutils.TMUtils
import com.velvotec.tmutils.utils.TMJsonUtils

internal suspend fun D2ComposeActivity.setTypes(arrayStr: String) {
    // If the JSON is invalid, the function returns and nothing changes.
    val array = TMJsonUtils.safeBuildJsonArray(arrayStr) ?: return
    val list = ArrayList<String>()
    list.add("全部")
    val length = array.length()
    // Non-string entries are skipped
    for (i in 0 until length) {
        val str = array.get(i) as? String ?: continue
        list.add(str)
    }
    TMUtils.runBlockInMainThread(SetTypesAction(this, list))
}
