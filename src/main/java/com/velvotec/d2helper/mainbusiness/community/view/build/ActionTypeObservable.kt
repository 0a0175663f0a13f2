/*
 * Property delegate that calls the build activity's updateActionType after every assignment. It
 * does not check whether the value actually changed.
 */
package com.velvotec.d2helper.mainbusiness.community.view.build

import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

internal class ActionTypeObservable(initialValue: D2BuildActivity.ActionType, private val activity: D2BuildActivity) : ObservableProperty<D2BuildActivity.ActionType>(initialValue) {

    override fun afterChange(property: KProperty<*>, oldValue: D2BuildActivity.ActionType, newValue: D2BuildActivity.ActionType) {
        activity.updateActionType()
    }
}
