/*
 * Shared login state that starts as unknown; updateState stores a value and notifies every
 * registered java.util.Observable observer.
 */
package com.velvotec.tmutils.account

import java.util.Observable
import kotlin.LazyThreadSafetyMode

open class TMUserLoginStateObservable: Observable() {

    companion object {
        val shared: TMUserLoginStateObservable by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            TMUserLoginStateObservable()
        }
    }

    enum class UserLogInState {
        loggedIn, loggedOut, unknown
    }

    private var logInState = UserLogInState.unknown

    fun updateState(state: UserLogInState) {
        logInState = state
        // notifyObservers does nothing unless setChanged came first; observers receive no
        // argument.
        setChanged()
        notifyObservers()
    }

    fun getState(): UserLogInState {
        return logInState
    }
}
