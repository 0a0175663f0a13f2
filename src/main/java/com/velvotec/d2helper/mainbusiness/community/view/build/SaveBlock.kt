/*
 * Assembles encoded hero, player and pet data and routes the save by the activity's action type: a
 * local DAO write, a remote upload behind a loading dialog, or a release update. Every handled
 * path reports (success, id, name) through the optional completion.
 */
package com.velvotec.d2helper.mainbusiness.community.view.build

import com.velvotec.d2helper.mainbusiness.community.model.D2BuildsDao
import com.velvotec.tmuikit.fragment.TMLoadingDialog
import com.velvotec.tmutils.TMUtils

internal class SaveBlock(
    private val owner: D2BuildActivity,
    private val newName: String,
    private val completion: ((Boolean, String?, String?) -> Unit)?
) : (String?) -> Unit {
    override fun invoke(heroData: String?) {
        // With no hero data, a minimal JSON holding only heroIndex is encoded instead; if that
        // encoding also yields null, an empty string is used.
        val safeHeroData = heroData ?: TMUtils.tm_safeEncode("{\"heroIndex\":${owner.heroIndex}}") ?: ""
        val safePlayerData = TMUtils.tm_safeEncode(owner.playerData.toString()) ?: ""
        val safePetData = TMUtils.tm_safeEncode(owner.petData.toString()) ?: ""
        // An empty new name keeps the current build name, or an empty string if there is none.
        val safeName = if (newName.isEmpty()) owner.mBuildName ?: "" else newName
        val safeHeroIndex = owner.heroIndex
        // New builds get a timestamp (seconds) as their id
        val safeId = owner.id ?: (System.currentTimeMillis() / 1000).toString()

        // Any other action type does nothing and never calls completion.
        when (owner.actionType) {
            D2BuildActivity.ActionType.LocalEdit,
            D2BuildActivity.ActionType.RecRead -> {
                D2BuildsDao.saveBuild(safeId, safeHeroIndex, safeName, safeHeroData, safePlayerData, safePetData, null)
                completion?.invoke(true, safeId, safeName)
            }
            D2BuildActivity.ActionType.RemoteSaveEdit -> {
                TMLoadingDialog.show(owner, "loading")
                owner.uploadUserSave(safeId, safeHeroIndex, safeName, safeHeroData, safePlayerData, safePetData,
                    SaveResultCallback(completion, safeId, safeName))
            }
            D2BuildActivity.ActionType.MyReleaseEdit -> {
                owner.updateRelease(false, safeName,
                    SaveNewIdCallback(completion, safeName),
                    SaveFailureCallback(completion))
            }
            else -> {}
        }
    }
}
