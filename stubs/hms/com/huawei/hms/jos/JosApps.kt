// Stand-in for Huawei Mobile Services (HMS Core account kit, app update and the hmf tasks API),
// which no package registry serves. Written for this project from the app's own callers, not from
// the SDK. No Huawei service exists here: every request fails or finds nothing.
package com.huawei.hms.jos

import android.content.Context
import android.content.Intent
import com.huawei.updatesdk.service.appmgr.bean.ApkUpgradeInfo
import com.huawei.updatesdk.service.otaupdate.CheckUpdateCallBack

object JosApps {
    @JvmStatic
    fun getAppUpdateClient(context: Context): AppUpdateClient = AppUpdateClient()
}

class AppUpdateClient internal constructor() {
    /** Reports no update at once: onUpdateInfo gets an Intent that carries no ApkUpgradeInfo. */
    fun checkAppUpdate(context: Context, callback: CheckUpdateCallBack) {
        // Called before checkAppUpdate returns, whereas HMS calls back later, once its check is
        // done.
        callback.onUpdateInfo(Intent())
    }

    /** Nothing to show. */
    fun showUpdateDialog(context: Context, info: ApkUpgradeInfo, forceUpdate: Boolean) {}
}
