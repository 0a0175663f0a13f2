/*
 * Keeps one shared set of unread counts. tryUpdateMesssageCountIfNeed sets the counts and then
 * posts the observable, and observers read messageCount when notified.
 */
package com.velvotec.d2helper.mainbusiness.message

import com.velvotec.tmutils.account.TMAccountDataUtils
import java.util.Observable

/**
 * The unread message counts of the signed-in user, for the badge of the "my" tab. Observers of
 * messageCountObservable run on the main thread after each change.
 */
class D2MessageDataMrg private constructor() {
    companion object {
        val shared: D2MessageDataMrg by lazy { D2MessageDataMrg() }
    }

    /**
     * setChanged is protected in java.util.Observable, so post() marks and notifies in one step.
     * Without setChanged, notifyObservers does nothing.
     */
    class CountObservable : Observable() {
        fun post() {
            setChanged()
            notifyObservers()
        }
    }

    val messageCountObservable = CountObservable()
    /**
     * Empty until the first update, so readers must treat a missing type as 0.
     */
    var messageCount: Map<D2MessageRequestUtils.MessageType, Int> = mapOf()
        private set

    /** Signed out, every count is 0 (which clears the badges); signed in, they are asked of the server. */
    fun tryUpdateMesssageCountIfNeed() {
        val info = TMAccountDataUtils.getLocalUserInfo()
        if (info == null) {
            messageCount = D2MessageRequestUtils.MessageType.values().associateWith { 0 }
            messageCountObservable.post()
            return
        }
        // On failure the previous counts stay and no observer is notified.
        D2MessageRequestUtils.requestMessageCount(info, {
            messageCount = it
            messageCountObservable.post()
        }, {})
    }
}
