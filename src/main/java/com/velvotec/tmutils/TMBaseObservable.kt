/*
 * post() sets the changed flag first, because otherwise notifyObservers skips the observers.
 */
package com.velvotec.tmutils

import java.util.Observable

 class TMBaseObservable: Observable() {
    fun post() {
        this.setChanged()
        this.notifyObservers()
    }
 }
