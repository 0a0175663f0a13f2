/*
 * Stores the type list on the activity, then shows a filter menu built from it.
 */
package com.velvotec.d2helper.mainbusiness.tools.compose

internal class SetTypesAction(private val activity: D2ComposeActivity,
                              private val typesList: ArrayList<String>) : () -> Unit {

    override fun invoke() {
        activity.typesArray = typesList
        activity.showFilterMenu(typesList)
    }
}
