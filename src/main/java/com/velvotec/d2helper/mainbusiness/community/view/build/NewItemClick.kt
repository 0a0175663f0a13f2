/*
 * Click action that looks up the id at a fixed index and passes it to the given handler. An index
 * outside the list does nothing.
 */
package com.velvotec.d2helper.mainbusiness.community.view.build

import kotlin.jvm.functions.Function0

internal class NewItemClick(private val index: Int,
                           private val idArray: ArrayList<String>,
                           private val handleItemSubclassClick: (id: String) -> Unit
): Function0<Unit> {
    override fun invoke() {
        if (index in 0 until idArray.size) {
            val id = idArray[index]
            handleItemSubclassClick(id)
        }
    }
}
