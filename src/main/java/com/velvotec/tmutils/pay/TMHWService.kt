/*
 * Checks through the HMS app update client whether a newer version exists and shows the update
 * dialog when one is reported. Only onUpdateInfo acts; the store and market callbacks discard
 * their results. The activity is held weakly, so a late result does nothing once it has been
 * collected.
 */
package com.velvotec.tmutils.pay

import android.app.Activity
import android.content.Intent

import com.huawei.hms.jos.JosApps
import com.huawei.updatesdk.service.appmgr.bean.ApkUpgradeInfo
import com.huawei.updatesdk.service.otaupdate.CheckUpdateCallBack

import java.lang.ref.WeakReference

class TMHWService : TMHWServiceInterface {
    override fun checkUpdate(activity: Activity) {
        JosApps.getAppUpdateClient(activity).checkAppUpdate(activity, object : CheckUpdateCallBack {
            private val weakContext = WeakReference(activity)
            override fun onMarketInstallInfo(intent: Intent?) {}
            override fun onMarketStoreError(p0: Int) {}
            override fun onUpdateStoreError(p0: Int) {}
            override fun onUpdateInfo(intent: Intent?) {
                // Only an ApkUpgradeInfo stored under the update-info extra leads to the dialog; a
                // null intent, a missing extra or any other type is ignored.
                intent?.let { data ->
                    data.getSerializableExtra("updatesdk_update_info")?.let { info ->
                        if (info is ApkUpgradeInfo) {
                            weakContext.get()?.let { context ->
                                JosApps.getAppUpdateClient(context)?.showUpdateDialog(
                                    context,
                                    info,
                                    false
                                )
                            }
                        }
                    }
                }
            }
        })
    }
}
