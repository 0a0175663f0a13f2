package com.velvotec.d2helper.mainbusiness.tools.skill

import com.velvotec.tmutils.TMBaseObservable

// Creates the observable that is notified when skill data changes
internal object SkillDataChangedObservable: () -> TMBaseObservable {
    /**
     * Every call returns a new observable. Callers that want to share notifications must keep and
     * reuse one instance, not call this again.
     */
    override fun invoke(): TMBaseObservable = TMBaseObservable()
}
