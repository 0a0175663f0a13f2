/*
 * Chooses the name and id for publishing a build, then sends the add-or-update release request. An
 * update takes newName and must have myId. A null name, or an update without an id, is reported
 * through fail and stops here. Otherwise the outcome comes back through ReleaseSuccessHandler or
 * ReleaseFailureHandler.
 */
package com.velvotec.d2helper.mainbusiness.community.view.build

import com.velvotec.tmutils.TMUtils
import com.velvotec.tmutils.account.TMAccountDataUtils
import com.velvotec.tmutils.account.UserInfo

internal class ReleaseRequestAction(val isNew: Boolean,
                                    val newName: String?,
                                    val userInfo: UserInfo,
                                    val fail: ((errorCode: String?, msg: String) -> Unit)?,
                                    val success: ((String) -> Unit)?): (String?, Int, String?, String, String, String) -> Unit {
    override fun invoke(
        myId: String?,
        hi: Int,
        name: String?,
        playerEncoded: String,
        petEncoded: String,
        skillEncoded: String
    ) {
        // A new release keeps the build's own name and is sent without an id
        val finalName = if (isNew) name else newName
        // Example: with isNew false and newName null, this fails even when name is set.
        if (finalName == null) {
            TMUtils.runBlockInMainThread(ReleaseNameErrorAction(fail))
            return
        }
        // The return inside run leaves invoke itself, so no request is sent for an update that has
        // no id.
        val finalMyId = if (isNew) null else (myId ?: run {
            TMUtils.runBlockInMainThread(ReleaseInvalidIdAction(fail))
            return
        })
        // If success or fail is null, the handlers still run but the outcome reaches no one.
        TMAccountDataUtils.requestAddOrUpdateReleaseBuild(
            TMAccountDataUtils.DomainType.D2,
            userInfo,
            finalMyId,
            hi,
            finalName,
            playerEncoded,
            petEncoded,
            skillEncoded,
            ReleaseSuccessHandler(success),
            ReleaseFailureHandler(fail)
        )
    }
}
