/*
 * Builds the login implementation by reflection once, under a lock; if the class is missing or
 * does not implement the interface, accountInstance stays null.
 */
package com.velvotec.tmutils.account

import kotlin.LazyThreadSafetyMode

class TMHWAccountUtils {

    companion object {

        val accountInstance: TMHWAccountInterface? by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            try {
                val clazz = Class.forName("com.velvotec.tmutils.pay.TMHWAccount")
                val ins = clazz.getConstructor().newInstance()
                ins as? TMHWAccountInterface
            } catch (e: Exception) {
                null
            }
        }
    }
}
