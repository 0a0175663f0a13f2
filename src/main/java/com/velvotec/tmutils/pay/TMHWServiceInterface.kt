/*
 * Contract the reflectively loaded service implements to check for updates.
 */
package com.velvotec.tmutils.pay

import android.app.Activity

interface TMHWServiceInterface {

    fun checkUpdate(activity: Activity)

}
