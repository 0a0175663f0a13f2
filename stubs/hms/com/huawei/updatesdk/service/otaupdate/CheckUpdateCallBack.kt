// Stand-in for Huawei Mobile Services (HMS Core account kit, app update and the hmf tasks API),
// which no package registry serves. Written for this project from the app's own callers, not from
// the SDK. No Huawei service exists here: every request fails or finds nothing.
package com.huawei.updatesdk.service.otaupdate

import android.content.Intent

interface CheckUpdateCallBack {
    fun onUpdateInfo(intent: Intent?)
    fun onMarketInstallInfo(intent: Intent?)
    fun onMarketStoreError(responseCode: Int)
    fun onUpdateStoreError(responseCode: Int)
}
