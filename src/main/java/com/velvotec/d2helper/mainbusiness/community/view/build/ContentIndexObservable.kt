/*
 * Property delegate for the activity's content index. After each assignment it updates the header
 * for the new index, then switches views from the old index to the new one.
 */
package com.velvotec.d2helper.mainbusiness.community.view.build

import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

internal class ContentIndexObservable(initialValue: Int, private val activity: D2BuildActivity) : ObservableProperty<Int>(initialValue) {
    override fun afterChange(property: KProperty<*>, oldValue: Int, newValue: Int) {
        activity.updateHeader(newValue)
        activity.switchToContentView(oldValue, newValue)
    }
}
