/*
 * Picks one palette for the whole process on the first access to shared, based on the app type:
 * DCore gets DXUIParameter, while D2Helper and any other type get D2UIParameter.
 */
package com.velvotec.d2helper

import com.velvotec.d2helper.utils.D2VersionUtils
import kotlin.LazyThreadSafetyMode

class DXUIParameterHelper {
    companion object {
        /**
         * SYNCHRONIZED makes concurrent first reads compute the palette once and see the same
         * instance.
         */
        val shared: DXUIParameterProtocol by lazy (LazyThreadSafetyMode.SYNCHRONIZED) {
            val type = D2VersionUtils.appType()
            val protocol: DXUIParameterProtocol = when (type) {
                D2VersionUtils.VersionType.D2Helper -> D2UIParameter()

                D2VersionUtils.VersionType.DCore -> DXUIParameter()

                else -> D2UIParameter()
            }
            protocol
        }
    }
}
