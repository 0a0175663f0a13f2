/*
 * Shows and edits a character build in three tabs: player equipment, pet equipment and a skill
 * plan. Equipment lives in playerData and petData, JSON objects keyed by slot. Each slot holds an
 * id, icon, name, color, an optional rw runeword object, an insert array and tips, and the top
 * level also has a tips string. Edit handlers write into these objects and then refresh the
 * matching fragment through updateText and the image and button setters. actionType chooses read
 * or edit mode and the navigation items; saving and releasing encode the JSON and skill strings
 * and move actionType to a read or release state. onCreate must set actionType and the initial
 * strings before configureSubviews, because that creates every fragment, including the lazy skill
 * fragment.
 */
package com.velvotec.d2helper.mainbusiness.community.view.build

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import com.velvotec.d2helper.DXUIParameterHelper
import com.velvotec.d2helper.R
import com.velvotec.d2helper.mainbusiness.community.model.D2BuildsDao
import com.velvotec.d2helper.mainbusiness.community.model.D2ComRequestUtils
import com.velvotec.d2helper.mainbusiness.community.model.D2ItemPosition
import com.velvotec.d2helper.mainbusiness.community.model.D2PlayerType
import com.velvotec.d2helper.mainbusiness.item.model.D2ItemUtils
import com.velvotec.d2helper.mainbusiness.item.view.D2ItemDetailActivity
import com.velvotec.d2helper.mainbusiness.model.ItemEntity
import com.velvotec.d2helper.mainbusiness.model.LocalizedStringEntity
import com.velvotec.d2helper.mainbusiness.model.RunewordsEntity
import com.velvotec.d2helper.mainbusiness.runewords.view.D2RWDetailActivity
import com.velvotec.d2helper.mainbusiness.tools.skill.D2SkillPlanFragment
import com.velvotec.d2helper.mainbusiness.ugc.D2CommentListActivity
import com.velvotec.d2helper.mainbusiness.ugc.D2UGCRequestMgr
import com.velvotec.d2helper.mainbusiness.ugc.D2UGCSidePanel
import com.velvotec.d2helper.mainbusiness.ugc.DXLoginUtils
import com.velvotec.d2helper.tm_toColor
import com.velvotec.tmuikit.activity.TMBaseActivity
import com.velvotec.tmuikit.fragment.TMAlertSheetDialog
import com.velvotec.tmuikit.fragment.TMCommonInputDialog
import com.velvotec.tmuikit.fragment.TMLoadingDialog
import com.velvotec.tmuikit.util.TMUIUtils
import com.velvotec.tmuikit.util.tm_removeFromSuperView
import com.velvotec.tmutils.TMLocalizedStringManager
import com.velvotec.tmutils.TMUtils
import com.velvotec.tmutils.account.TMAccountDataUtils
import com.velvotec.tmutils.account.UserInfo
import com.velvotec.tmutils.extension.tm_safeGet
import com.velvotec.tmutils.extension.tm_safeGetString
import com.velvotec.tmutils.utils.TMJsonUtils
import java.lang.ref.WeakReference
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * If the build request yields no entity, complete gets null, so the caller can close its loading
 * dialog. The server id goes in as a string under "id", and onCreate treats it as recId for RecRead.
 */
private fun recBdResult(complete: (Intent?) -> Unit, context: Context, id: Int, bdEntity: D2ComRequestUtils.Companion.RemoteBuild?) {
    // Exactly one path runs: a null entity calls complete(null) and the let block is skipped, and
    // any other entity skips the null call and builds the intent.
    if (bdEntity == null) complete(null)
    bdEntity?.let {
        val intent = Intent(context, D2BuildActivity::class.java)
        // The state travels as the enum name, and onCreate matches it against ActionType.values()
        // by name, so renaming an entry breaks this link and falls back to LocalEdit.
        intent.putExtra("actionType", D2BuildActivity.ActionType.RecRead.name)
        intent.putExtra("heroIndex", it.heroIndex)
        intent.putExtra("title", it.name)
        // The player, pet and skill strings are passed on still encoded; initialPlayerView and the
        // skill fragment decode them on the receiving side.
        intent.putExtra("playerEncodedStr", it.player)
        intent.putExtra("petEncodedStr", it.pet)
        intent.putExtra("skillInitialEncodedStr", it.skill)
        intent.putExtra("thumbsUp", it.tups)
        intent.putExtra("isThumbUp", it.isTup)
        intent.putExtra("id", id.toString())
        complete(intent)
    }
}

/**
 * Returns the callback that receives the skill string once the skill fragment has produced it.
 * Player and pet data are encoded only at that moment, so edits made while the name dialog was
 * open are included.
 */
private fun D2BuildActivity.saveBlock(name: String, complete: (Boolean, String, String) -> Unit): (String) -> Unit {
    return { skillEncodedStr ->
        val playerEncodedStr = TMUtils.tm_safeEncode(playerData.toString()) ?: ""
        val petEncodedStr = TMUtils.tm_safeEncode(petData.toString()) ?: ""
        // The upload uses the activity's current id, so an existing save is addressed by it, while
        // a null id leaves the choice to the DAO.
        uploadUserSave(id, heroIndex, name, skillEncodedStr, playerEncodedStr, petEncodedStr) { isSuccess ->
            if (isSuccess) {
                // The activity id is read here, after uploadUserSaveRemote has stored any id
                // returned by the server. A first save with id null that gets back "42" therefore
                // reports "42", and it reports "" only when there was no id before or after.
                complete(true, id ?: "", name)
            } else {
                complete(false, "", "")
            }
        }
    }
}

/**
 * Adapts a callback that takes a nullable string: a null encoded string reaches call as "".
 */
private fun saveCallback(call: (String) -> Unit): (String?) -> Unit {
    return { encodedStr ->
        call(encodedStr ?: "")
    }
}

// MARK: 投稿
private fun D2BuildActivity.updateReleaseCallback(
        isNew: Boolean,
        newName: String?,
        user: UserInfo,
        fail: (String?, String?) -> Unit,
        success: (String?) -> Unit
): (String?, Int, String?, String, String, String) -> Unit {
    // The parameters arrive in the order generateCurrentBuildData passes them: id, hero index,
    // name, player string, pet string, skill string.
    return { id, hi, name, pStr, peStr, skiStr ->
        if (isNew) {
            // The coroutine is not tied to the activity lifecycle, and its result is handed back
            // on the main thread.
            GlobalScope.launch {
                // A new release goes without an id: the local or save id is no release id.
                val result = D2BuildsDao.shared.release(hi, name, skiStr, pStr, peStr, user, null, newName)
                withContext(Dispatchers.Main) {
                    when (result) {
                        is D2RequestResult.Failure -> {
                            // Only failure dismisses the loading dialog here; on success the
                            // caller's success callback has to close it.
                            TMLoadingDialog.dismiss()
                            fail(result.message, id)
                        }
                        is D2RequestResult.Success -> {
                            // The id comes from the response body and may be null when the server
                            // sends none.
                            success(result.data.data?.id)
                        }
                    }
                }
            }
        } else {
            // For an existing release the id is parsed as an Int: a null or non-numeric id becomes
            // 0, and a null newName becomes "".
            D2ComRequestUtils.uploadRecHeroBuild(newName ?: "", id?.toIntOrNull() ?: 0, pStr, peStr, skiStr, user, {
                success(id)
            }) { it: String? ->
                TMLoadingDialog.dismiss()
                fail(it, id)
            }
        }
    }
}
// MARK: 投稿 end

// MARK: 插入物品
private fun D2BuildActivity.insertRunewords(playerType: D2PlayerType, context: Context, position: D2ItemPosition) {
    // The selector callback uses the runeword name entity (n), its icon string (iStr), the list of
    // its runes (i) and their ids. The slot's existing object is reused so the base item's name
    // and color stay. Its id and icon are overwritten with the first id (0 for an empty array) and
    // the runeword icon.
    val insertMethod: (
        GenericEntity<String, String>?,
        GenericEntity<String, String>?,
        String, String, ArrayList<GenericEntity<String, String>>?, Array<Int>, Array<Int>
    ) -> Unit = { n, _, _, iStr, i, runeIds, _ ->
        val data = if (playerType == D2PlayerType.Player) playerData else petData
        val map = data.optJSONObject(position.rawValue) ?: JSONObject("{}")
        map.put("id", runeIds.getOrElse(0) { 0 })
        map.put("icon", iStr)
        val rwMap = JSONObject("{}")
        rwMap.put("id", runeIds.getOrElse(0) { 0 })
        rwMap.put("name", n?.value())
        map.putOpt("rw", rwMap)
        val iMaps = i?.map {
            // rune
            val jo = JSONObject("{}")
            // Every rune entry gets the same fixed icon string; only id and name come from the
            // entity.
            jo.put("icon", "sigmar")
            jo.put("id", it.id())
            jo.put("name", it.value())
            jo
        }
        if (iMaps != null) {
            // The insert array is replaced only when a rune list came back, so a null list keeps
            // any earlier inserts.
            map.put("insert", JSONArray(iMaps))
        }
        data.put(position.rawValue, map)
        val container = if (playerType == D2PlayerType.Player) {
            // The fragment reference can be null if its tab was never created, and then the data
            // changes without any UI update.
            playerView
        } else {
            petView
        }
        container?.setImage(null, arrayOf(iStr), position)
        updateText(position, playerType)
        container?.updateDeleteButton(true, position)
        container?.updateInsertButton(true, position)
    }
    // select the item
    val runeIdsMap = arrayOf("runewords")
    // The category list has the single entry "runewords", and the trailing lambda returns its
    // argument unchanged.
    D2D2ItemSelectorFragment.showInContext(false, context, "选择符文之语", runeIdsMap, insertMethod) {
        it
    }
}

/**
 * Loads the rune names and shows a sheet with one entry per name. Picking entry i looks up the
 * rune entity by the same index i, so the sheet order has to match the lookup order. The first
 * lambda ignores its argument.
 */
private fun D2BuildActivity.insertRunes(playerType: D2PlayerType, context: Context, position: D2ItemPosition) {
    D2ItemUtils.getItemRunes({ _ -> }) { it: Array<out LocalizedStringEntity> ->
        val itemNames = it.map { it.value() }.toTypedArray()
        val map = if (playerType == D2PlayerType.Player) playerData else petData
        // itemObj is captured when the sheet is built and written only when an entry is picked;
        // the same object is then stored back under the slot key.
        val itemObj = map.optJSONObject(position.rawValue) ?: JSONObject("{}")
        val container = if (playerType == D2PlayerType.Player) {
            playerView
        } else {
            petView
        }
        val alertItems = itemNames.mapIndexed { index, _ ->
            TMAlertSheetDialog.Item(itemNames[index] ?: "", null) {
                D2ItemUtils.getItemRuneEntity(index) {
                    // A missing entity still writes an insert, with icon "", id 0 and name "".
                    val icon = it?.icon ?: ""
                    val id = it?.id ?: 0
                    val name = it?.name?.value() ?: ""
                    val obj = JSONObject()
                    obj.put("icon", icon)
                    obj.put("id", id)
                    obj.put("name", name)
                    // The array is replaced by a single entry, so a new rune replaces all earlier
                    // inserts while the item's own id, name and color stay.
                    itemObj.put("insert", JSONArray(listOf(obj)))
                    map.put(position.rawValue, itemObj)
                    container?.setImage(null, arrayOf(icon), position)
                    updateText(position, playerType)
                    container?.updateDeleteButton(true, position)
                    container?.updateInsertButton(true, position)
                }
            }
        }
        val config = TMAlertSheetDialog.Config(titleItem = TMAlertSheetDialog.Item(
                "符文",
                null,
                null
        ))
        // The sheet is shown on the activity itself; the context parameter is not used for it.
        TMAlertSheetDialog.show(this, alertItems.toTypedArray(), config)
    }
}

private fun D2BuildActivity.insertGems(playerType: D2PlayerType, context: Context, position: D2ItemPosition) {
    // Builds an InsertGemAction for this slot and runs it at once.
    InsertGemAction(playerType, this, position)()
}

/**
 * Only the second selector argument is used. Its id is used to fetch the jewel image
 * asynchronously, and the slot is written when the image arrives.
 */
private fun D2BuildActivity.insertJewels(playerType: D2PlayerType, context: Context, position: D2ItemPosition) {
    val insertMethod: (
        GenericEntity<String, String>?,
        GenericEntity<String, String>?,
        String, String, ArrayList<GenericEntity<String, String>>?, Array<Int>, Array<Int>
    ) -> Unit = { _, s, _, _, _, _, _ ->
        D2ItemUtils.getJewelImage(s?.id()) { icon ->
            val map = if (playerType == D2PlayerType.Player) playerData else petData
            // 制作这个图标并且保存
            val itemObj = JSONObject()
            // The whole slot object is replaced, so any earlier item, rw, insert array and tips
            // for this slot are gone. A null icon is stored as "".
            itemObj.put("icon", icon ?: "")
            itemObj.put("id", s?.id() ?: "")
            itemObj.put("name", s?.value() ?: "")
            map.put(position.rawValue, itemObj)
            val container = if (playerType == D2PlayerType.Player) {
                playerView
            } else {
                petView
            }
            container?.setImage(null, arrayOf(icon ?: ""), position)
            updateText(position, playerType)
            container?.updateDeleteButton(true, position)
            container?.updateInsertButton(true, position)
        }
    }
    // select the item
    D2D2ItemSelectorFragment.showInContext(false, context, "选择珠宝", arrayOf("runes", "jewelsSuper"), insertMethod) {
        it
    }
}

/**
 * Sets a plain item of one subclass into a slot. The selector callback reaches the activity only
 * through ref, so a pick made after the activity is gone does nothing.
 */
private fun D2BuildActivity.handleItemSubclassClick(
        ref: WeakReference<D2BuildActivity>,
        colorType: String,
        context: Context,
        playerType: D2PlayerType,
        position: D2ItemPosition,
        subclassId: String
) {
    val insertMethod: (
        GenericEntity<String, String>?,
        GenericEntity<String, String>?,
        String, String, ArrayList<GenericEntity<String, String>>?, Array<Int>, Array<Int>
    ) -> Unit = { n, _, _, iStr, _, itemIds, _ ->
        ref.get()?.let { strongRef ->
            val itemObj = JSONObject()
            // The first selected id is stored, or 0 when the id array is empty.
            itemObj.put("id", itemIds.getOrElse(0) { 0 })
            itemObj.put("icon", iStr)
            itemObj.put("name", n?.value() ?: "")
            // colorType is the quality string chosen in the color sheet. updateText shows it
            // unless the slot has an rw object, which forces "dark".
            itemObj.put("color", colorType)
            val map = if (playerType == D2PlayerType.Player) strongRef.playerData else strongRef.petData
            map.put(position.rawValue, itemObj)
            val container = if (playerType == D2PlayerType.Player) {
                strongRef.playerView
            } else {
                strongRef.petView
            }
            // A plain item passes its icon as the first argument and an empty insert-icons array,
            // which clears any old insert images.
            container?.setImage(iStr, arrayOf(), position)
            strongRef.updateText(position, playerType)
            container?.updateDeleteButton(true, position)
            container?.updateInsertButton(true, position)
        }
    }
    // select the item
    D2D2ItemSelectorFragment.showInContext(false, context, "选择物品", arrayOf(subclassId), insertMethod) {
        it
    }
}

/**
 * Each of these five lambdas maps one quality to the color string stored in the slot, and does
 * nothing once the activity has been collected. The trailing Unit fixes the lambda's return type.
 */
private var darkCaseClick = { ref: WeakReference<D2BuildActivity>, position: D2ItemPosition, playerType: D2PlayerType ->
    ref.get()?.handleItemColorTypeClickWhenEditing("dark", position, playerType)
    Unit
}

private var setCaseClick = { ref: WeakReference<D2BuildActivity>, position: D2ItemPosition, playerType: D2PlayerType ->
    ref.get()?.handleItemColorTypeClickWhenEditing("green", position, playerType)
    Unit
}

private var rareCaseClick = { ref: WeakReference<D2BuildActivity>, position: D2ItemPosition, playerType: D2PlayerType ->
    ref.get()?.handleItemColorTypeClickWhenEditing("yellow", position, playerType)
    Unit
}

private var magicCaseClick = { ref: WeakReference<D2BuildActivity>, position: D2ItemPosition, playerType: D2PlayerType ->
    ref.get()?.handleItemColorTypeClickWhenEditing("blue", position, playerType)
    Unit
}

/**
 * "white" is the quality whose sheet entry says it can take a runeword.
 */
private var whiteCaseClick = { ref: WeakReference<D2BuildActivity>, position: D2ItemPosition, playerType: D2PlayerType ->
    ref.get()?.handleItemColorTypeClickWhenEditing("white", position, playerType)
    Unit
}

/**
 * idArrays is filled in the same loop as the names shown in the sheet, so a sheet index picks the
 * matching subclass id; an index outside the list throws.
 */
private fun subclassItemClick(idx: Int, idArrays: ArrayList<String>, callback: (String) -> Unit) {
    callback(idArrays[idx])
}

private fun syncItemSuccess(entity: ItemEntity?, activity: D2BuildActivity, item: ItemEntity?) {
    // the local item was missing, so show the synced one
    if (entity == null && item != null) {
        activity.openItemDetail(item)
    }
}

/**
 * A null error and an empty error both stay silent, because the when has no else branch; only a
 * non-empty message is shown.
 */
private fun syncItemFailure(context: Context, error: String?) {
    when {
        error == null -> {}
        error.isNotEmpty() -> Toast.makeText(context, error, Toast.LENGTH_SHORT).show()
    }
}

private fun releaseSuccess(ref: WeakReference<D2BuildActivity>, context: Context, id: String?) {
    ref.get()?.also {
        // The side panel, comments and likes follow the release id from now on.
        it.id = id
        // A non-numeric id leaves recId null, and then thumbs-up requests for this build are
        // skipped.
        it.recId = id?.toIntOrNull()
        // Local and cloud-save states move to the matching release state and keep their mode:
        // LocalRead and RemoteSaveRead become MyReleaseRead, and LocalEdit and RemoteSaveEdit
        // become MyReleaseEdit. RecRead and the release states are left unchanged.
        when (it.actionType) {
            D2BuildActivity.ActionType.LocalRead -> {
                ref.get()?.actionType = D2BuildActivity.ActionType.MyReleaseRead
            }
            D2BuildActivity.ActionType.LocalEdit -> {
                ref.get()?.actionType = D2BuildActivity.ActionType.MyReleaseEdit
            }
            D2BuildActivity.ActionType.RemoteSaveRead -> {
                ref.get()?.actionType = D2BuildActivity.ActionType.MyReleaseRead
            }
            D2BuildActivity.ActionType.RemoteSaveEdit -> {
                ref.get()?.actionType = D2BuildActivity.ActionType.MyReleaseEdit
            }
            else -> {}
        }
    }
    // Closes the loading dialog opened by handleReleaseClicked. This runs even when the activity
    // reference is already gone.
    TMLoadingDialog.dismiss()
    Toast.makeText(context, "投稿成功", Toast.LENGTH_SHORT).show()
}

/**
 * updateRelease calls fail without dismissing when no user is logged in, so this dismiss is what
 * closes the dialog on that path.
 */
private fun releaseFailure(context: Context, msg: String?, id: String?) {
    TMLoadingDialog.dismiss()
    Toast.makeText(context, "投稿失败：${msg}", Toast.LENGTH_SHORT).show()
}

/**
 * isThumbUp is the state before the request, so the flag and the count move together. A liked
 * build with 5 likes becomes unliked with 4, and an unliked one with 5 becomes liked with 6. A
 * null count counts as 0.
 */
private fun thumbsUpSuccess(activity: D2BuildActivity, isThumbUp: Boolean) {
    activity.isThumbUp = !isThumbUp
    activity.thumbsUp = (activity.thumbsUp ?: 0) + if (isThumbUp) -1 else 1
    activity.setThumbsUpUIThumbed(!isThumbUp)
}

private fun thumbsUpFailure(context: Context, errorMsg: String?) {
    Toast.makeText(context, "错误：${errorMsg}", Toast.LENGTH_SHORT).show()
}

/**
 * hasOpened is set by the local runeword callback. The error is shown only when nothing opened
 * locally and the message is not null or empty.
 */
private fun handlePositionClicked2(hasOpened: Ref.BooleanRef, context: Context, error: String?) {
    if (!hasOpened.element && !error.isNullOrEmpty()) {
        Toast.makeText(context, error, Toast.LENGTH_SHORT).show()
    }
}

/**
 * The count is kept so the comment screen opened from the panel gets it. As the calls in this file
 * use setNum, the first argument is the thumbs-up number and the second the comment number.
 */
private fun configureSideUGCViewCountSuccess(activity: D2BuildActivity, count: Int) {
    activity.commentCount = count
    activity.sideUGCPanel?.setNum(null, count)
}

/**
 * This and the next four functions forward a fragment event to the activity only while the
 * WeakReference still holds it.
 */
private fun playerClick(ref: WeakReference<D2BuildActivity>, playerType: D2PlayerType, position: D2ItemPosition) {
    ref.get()?.handlePositionClicked(position, playerType)
}

private fun playerInsertClick(ref: WeakReference<D2BuildActivity>, playerType: D2PlayerType, position: D2ItemPosition) {
    ref.get()?.handleInsertClicked(position, playerType)
}

private fun playerDeleteClick(ref: WeakReference<D2BuildActivity>, playerType: D2PlayerType, position: D2ItemPosition) {
    ref.get()?.handleDeleteClicked(position, playerType)
}

private fun playerTipEditClick(ref: WeakReference<D2BuildActivity>, playerType: D2PlayerType) {
    ref.get()?.handleEditTipsBegan(playerType)
}

private fun playerPositionTipEditClick(ref: WeakReference<D2BuildActivity>, playerType: D2PlayerType, position: D2ItemPosition) {
    ref.get()?.handlePositionEditTipsBegan(playerType, position)
}

/**
 * The four navigation actions below take the activity directly rather than through a
 * WeakReference.
 */
private fun releaseItemAction(context: D2BuildActivity) {
    context.handleReleaseClicked()
}

private fun backItemAction(context: D2BuildActivity) {
    context.finish()
}

private fun saveItemAction(context: D2BuildActivity) {
    context.handleSaveClicked()
}

private fun editItemAction(context: D2BuildActivity) {
    context.handleEditClicked()
}



class D2BuildActivity : TMBaseActivity() {
    /**
     * isEditing is true only for LocalEdit, RemoteSaveEdit and MyReleaseEdit. RecRead has no edit
     * counterpart, and saving from it moves to LocalRead.
     */
    enum class ActionType { LocalEdit, LocalRead, RemoteSaveRead, RemoteSaveEdit, RecRead, MyReleaseRead, MyReleaseEdit; fun isEditing() = arrayOf(LocalEdit, RemoteSaveEdit, MyReleaseEdit).contains(this) }

    companion object {
        /**
         * The intent comes back asynchronously through complete, null when the build does not load.
         */
        fun recBDStartIntent(id: Int, context: Context, complete: (Intent?) -> Unit) {
            // The request is asynchronous, so complete runs later and not inside this call.
            D2ComRequestUtils.requestBuild(id) { bdEntity ->
                recBdResult(complete, context, id, bdEntity)
            }
        }
    }

    /**
     * Keyed by D2ItemPosition.rawValue plus a top-level "tips" key. initialPlayerView replaces the
     * whole object when the initial string decodes, so references to an older object stop
     * affecting the build.
     */
    internal var playerData: JSONObject = JSONObject("{}")
    internal var petData: JSONObject = JSONObject("{}")
    /**
     * Starts as LocalEdit through the ActionTypeObservable delegate, and onCreate sets it from the
     * intent.
     */
    internal var actionType: ActionType by ActionTypeObservable(ActionType.LocalEdit, this)
    internal var heroIndex: Int = 0
    /**
     * Holds the save or release id as a string and is null for RecRead. recId is the numeric
     * release id used for thumbs-up, while the side panel falls back to id when recId is null.
     */
    internal var id: String? = null
    internal var recId: Int? = null
    internal var mBuildName: String? = null
        /**
         * A null name is replaced by generateNewName, which reads heroIndex, so heroIndex must be
         * set first, as onCreate does. An empty string is kept as it is. The stored name also
         * becomes the screen title.
         */
        private set(value) {
            field = value ?: generateNewName()
            title = mBuildName ?: ""
        }
    /**
     * onCreate reads both from the intent with defaults 0 and false, so after onCreate they are
     * not null.
     */
    internal var thumbsUp: Int? = null
    internal var isThumbUp: Boolean? = null
    internal var commentCount = 0
    /**
     * Set only for RecRead, and it removes the release button from LocalRead and RemoteSaveRead. A
     * recommended build saved on the device therefore cannot be released again from this screen.
     */
    private var neverShowPublish = false

    // properties
    private var playerInitialEncodedStr: String? = null
    private var petInitialEncodedStr: String? = null
    /**
     * When the intent has no skill string, onCreate puts raw JSON text with the hero index here,
     * not an encoded string.
     */
    private var skillInitialEncodedStr: String = ""
    internal var sideUGCPanel: D2UGCSidePanel? = null

    // contentViews
    internal var playerView: D2BuildPlayerFragment? = null
    /**
     * Index 0 is the player fragment, 1 the pet fragment and 2 the skill fragment, matching the
     * order of the header buttons.
     */
    private val contentViews: Array<Fragment?> = arrayOf(null, null, null)
    internal var petView: D2BuildPetFragment? = null
    /**
     * actionType.isEditing() and the initial skill string are read once, on first access. Later
     * changes go through enableEditSkill, so actionType and skillInitialEncodedStr must be set
     * before this is first touched.
     */
    private val skillFragment by lazy {
        D2SkillPlanFragment.newInstance(
            enableSetting = false,
            enableHeroSelect = false,
            enableEditing = actionType.isEditing(),
            enableExtraAdd = true,
            skillInitialEncodeStr = skillInitialEncodedStr,
            enableEditTitle = false
        )
    }
    /**
     * Header clicks assign this index through the ContentIndexObservable delegate, starting at 0.
     */
    private var selectedHeaderIndex: Int by ContentIndexObservable(0, this)

    // methods
    private fun generateNewName(): String {
        // heroInfo is read with getOrNull, so a hero index outside the list gives "新建BD" with an
        // empty hero name.
        return "新建${D2BuildsDao.heroInfo.getOrNull(heroIndex)?.names?.value() ?: ""}BD"
    }

    // contentViews
    private fun getContentView(index: Int): Fragment {
        // Each fragment is created once and cached. Index 0 gives the player view, 1 the pet view
        // and any other index the skill fragment.
        var v = contentViews.getOrNull(index)
        if (v != null) {
            return v
        }
        v = when (index) {
            0 -> {
                createPlayerView()
            }
            1 -> {
                createPetView()
            }
            else -> {
                createSkillView()
            }
        }
        // Caching makes later hide and show calls act on the same instances that were added to the
        // container.
        contentViews[index] = v
        return v
    }

    internal fun switchToContentView(fromIndex: Int, toIndex: Int) {
        // Switching to the tab already shown does nothing, which avoids hiding and re-showing the
        // same fragment.
        if (fromIndex == toIndex) {
            return
        }
        val currentView = getContentView(toIndex)
        val lastView = getContentView(fromIndex)
        val trans = supportFragmentManager.beginTransaction()
        trans.hide(lastView)
        // configureSubviews normally adds all three fragments already; the add branch covers a
        // fragment that is not attached yet.
        if (currentView.isAdded) {
            trans.show(currentView)
        } else {
            trans.add(R.id.content_constraintLayout, currentView)
        }

        trans.commit()
    }

    private fun createPlayerView(): Fragment {
        val view = D2BuildPlayerFragment()
        // The fragment is given initialPlayerView as its onViewCreatedBlock rather than running it
        // now, so data and callbacks are applied to the fragment's views when the fragment calls
        // the block.
        view.onViewCreatedBlock = {
            initialPlayerView(D2PlayerType.Player)
        }
        playerView = view
        return view
    }

    /**
     * Decodes the initial string, parses it as JSON and, if that works, replaces the data object
     * and fills images, slot texts and tips. If decoding or parsing fails, the data stays as it
     * was and the UI stays empty, but the click callbacks and edit-mode state are still set.
     */
    private fun initialPlayerView(playerType: D2PlayerType) {
        val container = if (playerType == D2PlayerType.Player) playerView else petView
        val weakRef = WeakReference(this@D2BuildActivity)
        val encodedStr = if (playerType == D2PlayerType.Player) playerInitialEncodedStr else petInitialEncodedStr
        val dicStr = encodedStr?.let { TMUtils.tm_safeDecode(it) }
        val dic = dicStr?.let { TMJsonUtils.safeBuildJsonObject(it) }
        if (dic != null) {
            if (playerType == D2PlayerType.Player) {
                playerData = dic
            } else {
                petData = dic
            }
            // Initial images
            val needInitialSavedValues = D2BuildsDao.positionInfo
            val imagesDic = hashMapOf<D2ItemPosition, Pair<String, Array<String>>>()
            needInitialSavedValues.forEach { (key: D2ItemPosition, _) ->
                val icon = dic.tm_safeGet(key.rawValue)?.let { it as? JSONObject }?.tm_safeGetString("icon") ?: return@forEach
                val insertPositionsIcon = mutableListOf<String>()
                val insertPositions = (dic.tm_safeGet(key.rawValue)?.let { it as? JSONObject }
                    ?.tm_safeGet("insert"))?.let { it as? JSONArray } ?: JSONArray("[]")
                for (i in 0 until insertPositions.length()) {
                    // Inserts without an icon are skipped, so the icon array can be shorter than
                    // the insert array.
                    val ic = (insertPositions.get(i) as? JSONObject)?.let { it.tm_safeGetString("icon") }
                    ic?.let { insertPositionsIcon.add(it) }
                }
                imagesDic[key] = Pair(icon, insertPositionsIcon.toTypedArray())
                updateText(key, playerType)
            }
            // Initial tips
            val tips = dic.tm_safeGetString("tips")
            container?.setTips(tips ?: "")

            container?.setImages(imagesDic.toMap())
        } // end deal with data

        // The callbacks hold the activity through weakRef, so the fragment's stored blocks do not
        // keep the activity alive.
        container?.clickBlock = PositionClickCallback(weakRef, playerType)
        container?.insertClickBlock = InsertClickCallback(weakRef, playerType)
        container?.deleteClickBlock = DeleteClickCallback(weakRef, playerType)
        container?.tipEditClickBlock = EditTipsBeganAction(weakRef, playerType)
        container?.positionTipEditClickBlock = PositionEditTipsCallback(weakRef, playerType)
        // 初始化样式
        container?.updateInsertButtons(actionType.isEditing())
        container?.updateDeleteButtons(actionType.isEditing())
        container?.showEdit(actionType.isEditing())
    }

    private fun createPetView(): Fragment {
        val view = D2BuildPetFragment()
        view.onViewCreatedBlock = {
            initialPlayerView(D2PlayerType.Pet)
        }
        petView = view
        return view
    }

    private fun createSkillView(): Fragment {
        return skillFragment
    }

    // actionType
    internal fun updateActionType() {
        // Refreshes the navigation items, the edit controls on both equipment fragments and the
        // side panel for the current actionType.
        switchNavigationItemTo(actionType)
        // update ui
        playerView?.showEdit(actionType.isEditing() == true)
        petView?.showEdit(actionType.isEditing() == true)
        // update side
        configureSideUGCView()
    }

    /**
     * Edit states always get back and save. LocalRead, RemoteSaveRead and MyReleaseRead get back
     * and edit, and RecRead gets back and save. Only LocalRead and RemoteSaveRead may show the
     * release button on the right.
     */
    private fun switchNavigationItemTo(actionType: ActionType) {
        when (actionType) {
            ActionType.LocalEdit -> {
                rightNavigationItems = arrayOf()
                leftNavigationItems = arrayOf(backItem, saveItem)
            }
            ActionType.LocalRead -> {
                rightNavigationItems = if (neverShowPublish) arrayOf() else arrayOf(releaseItem)
                leftNavigationItems = arrayOf(backItem, editItem)
            }
            ActionType.RecRead -> {
                // Both branches leave the right side empty; a known thumbs state only updates the
                // side panel's highlight and count.
                if (isThumbUp != null) {
                    rightNavigationItems = arrayOf()
                    setThumbsUpUIThumbed(isThumbUp ?: false)
                } else {
                    rightNavigationItems = arrayOf()
                }
                leftNavigationItems = arrayOf(backItem, saveItem)
            }
            ActionType.RemoteSaveRead -> {
                rightNavigationItems = if (neverShowPublish) arrayOf() else arrayOf(releaseItem)
                leftNavigationItems = arrayOf(backItem, editItem)
            }
            ActionType.MyReleaseRead -> {
                rightNavigationItems = arrayOf()
                leftNavigationItems = arrayOf(backItem, editItem)
            }
            ActionType.MyReleaseEdit,
            ActionType.RemoteSaveEdit -> {
                rightNavigationItems = arrayOf()
                leftNavigationItems = arrayOf(backItem, saveItem)
            }
        }
    }

    /**
     * thumbsUp is the current count (thumbsUpSuccess moves it by one), shown as it is.
     */
    internal fun setThumbsUpUIThumbed(thumbed: Boolean) {
        if (thumbed) {
            sideUGCPanel?.setHighlight(true, null)
            sideUGCPanel?.setNum(thumbsUp ?: 0, null)
        } else {
            sideUGCPanel?.setHighlight(false, null)
            sideUGCPanel?.setNum(thumbsUp ?: 0, null)
        }
    }

    /**
     * Looked up lazily, so it is valid only after setContentView. The button order matches the
     * content view indices 0 to 2.
     */
    private val headers by lazy {
        arrayOf<Button>(
            findViewById(R.id.player_btn),
            findViewById(R.id.pet_btn),
            findViewById(R.id.skill_btn),
        )
    }
    /**
     * Each header click sets selectedHeaderIndex. All three fragments are added in one
     * transaction, with the player view visible and the pet and skill views hidden, so the lazy
     * skill fragment is created here.
     */
    private fun configureSubviews() {
        headers.forEachIndexed { i, v ->
            v.setOnClickListener {
                selectedHeaderIndex = i
            }
        }
        updateHeader(0)
        val currentView = getContentView(0)
        val trans = supportFragmentManager.beginTransaction()
        trans.add(R.id.content_constraintLayout, currentView)
        for (i in 1..2) {
            val v = getContentView(i)
            trans.add(R.id.content_constraintLayout, v)
            trans.hide(v)
        }
        trans.commit()
    }

    /**
     * Builds the slot's label from the data. With an rw named "R" on an item "I", it shows name
     * "R", second text " (I)" and quality "dark". With no rw, item "I" and inserts "A" and "B", it
     * shows "I", "in A/B" and the stored color.
     */
    internal fun updateText(p: D2ItemPosition, playerType: D2PlayerType) {
        val dic = if (playerType == D2PlayerType.Player) playerData else petData
        val rwName = dic.optJSONObject(p.rawValue)?.optJSONObject("rw")?.optString("name") ?: ""
        val itemName = dic.optJSONObject(p.rawValue)?.optString("name") ?: ""
        // The runeword name takes priority; the item name is used only when the rw name is empty.
        val name = rwName.ifEmpty { itemName }
        val secondName = if (rwName.isNotEmpty()) {
            " ($itemName)"
        } else {
            val insertPositions = dic.optJSONObject(p.rawValue)?.optJSONArray("insert")
            if (insertPositions != null && insertPositions.length() > 0) {
                val insertPositionNames = mutableListOf<String>()
                for (i in 0 until insertPositions.length()) {
                    val insert = insertPositions.get(i) as? JSONObject
                    // Inserts without a name add an empty part, so "A" plus an unnamed insert
                    // gives "in A/".
                    val insertName = insert?.let { it.tm_safeGetString("name") } ?: ""
                    insertPositionNames.add(insertName)
                }
                "in ${
                    insertPositionNames.joinToString(
                        separator = "/",
                        prefix = "",
                        postfix = "",
                    )
                }"
            } else {
                ""
            }
        }
        // A runeword always shows as "dark", whatever color the slot stores.
        val quailty = if (rwName.isNotEmpty()) {
            "dark"
        } else {
            // optString gives "" for a missing key, so the elvis fallback only applies when the
            // slot object itself is missing.
            dic.optJSONObject(p.rawValue)?.optString("color") ?: ""
        }
        val tip = dic.optJSONObject(p.rawValue)?.optString("tips") ?: ""
        val container = if (playerType == D2PlayerType.Player) playerView else petView
        container?.setPositionText(D2BuildPlayerFragment.PositionText(name, quailty, secondName, tip), p)
    }

    /**
     * Writes the build-wide tips for player or pet and shows them at once.
     */
    private fun updateTipsDataAndUI(type: D2PlayerType, tips: String) {
        if (type == D2PlayerType.Player) {
            playerData.put("tips", tips)
            playerView?.setTips(tips)
        } else {
            petData.put("tips", tips)
            petView?.setTips(tips)
        }
    }

    /**
     * The tip is stored only when the slot already has an object, which can be the empty one left
     * by a delete. For a slot never filled, the text is dropped, but updateText still runs.
     */
    private fun updatePositionTipsDataAndUI(type: D2PlayerType, p: D2ItemPosition, tips: String) {
        if (type == D2PlayerType.Player) {
            playerData.optJSONObject(p.rawValue)?.put("tips", tips)
        } else {
            petData.optJSONObject(p.rawValue)?.put("tips", tips)
        }
        updateText(p, type)
    }

    /**
     * Turns the insert and delete buttons on or off for every slot of both equipment views.
     */
    private fun updatePositionDecorates(enable: Boolean) {
        playerView?.updateInsertButtons(enable)
        playerView?.updateDeleteButtons(enable)
        petView?.updateInsertButtons(enable)
        petView?.updateDeleteButtons(enable)
    }

    /**
     * Asks for a name in a dialog pre-filled with the current name, 80% of the window wide and
     * single-line. The name is passed on as typed, so an empty entry becomes an empty name and not
     * a generated one.
     */
    private fun saveCurrentBuild(complete: (Boolean, String, String) -> Unit) {
        // show alert
        val builder = AlertDialog.Builder(this, R.style.TMDialog)
        val editTextView = EditText(this)
        editTextView.width = (TMUIUtils.windowWidth()  * 0.8).toInt()
        editTextView.setPadding(TMUIUtils.DPToPX(17f), TMUIUtils.DPToPX(17f), TMUIUtils.DPToPX(17f), TMUIUtils.DPToPX(17f))
        editTextView.hint = "不超过40个字符..."
        editTextView.isSingleLine = true
        editTextView.setText(mBuildName ?: "")
        builder.also {
            it.setTitle("保存")
            it.setView(editTextView)
            it.setPositiveButton("确定") { _, _ ->
                val name = editTextView.text.toString()
                // On the device for new and recommended builds, to the cloud save for a cloud one,
                // and as an update of the published build for a release.
                skillFragment.getShowingSkillEncodedStr(SaveBlockForwarder(SaveBlock(this, name) { ok, id, n -> complete(ok, id ?: "", n ?: "") }))
            }
            it.setNegativeButton("取消", null)
        }
        builder.create().show()
    }

    /**
     * Gets the skill string from the fragment and falls back to encoded {"heroIndex":n} when it is
     * null. It then encodes player and pet data and passes everything with the current id and
     * name.
     */
    private fun generateCurrentBuildData(complete: (id: String?, heroIndex: Int, title: String?, playerEncodedStr: String, petEncodedStr: String, skillEncodedStr: String) -> Unit) {
        skillFragment.getShowingSkillEncodedStr {
            var skillEncodedStr = it
            if (skillEncodedStr == null) {
                val dicStr = "{\"heroIndex\":${heroIndex}}"
                skillEncodedStr = TMUtils.tm_safeEncode(dicStr) ?: ""
            }
            val playerEncodedStr = TMUtils.tm_safeEncode(playerData.toString()) ?: ""
            val petEncodedStr = TMUtils.tm_safeEncode(petData.toString()) ?: ""
            complete(id, heroIndex, mBuildName, playerEncodedStr, petEncodedStr, skillEncodedStr)
        }
    }

    /**
     * Without a logged-in user it shows a message and reports false. Otherwise the upload runs in
     * a coroutine, and complete is called on the main thread.
     */
    internal fun uploadUserSave(id: String?, hi: Int, name: String?, skillEncodedStr: String, playerEncodedStr: String, petEncodedStr: String, complete: (Boolean) -> Unit) {
        TMAccountDataUtils.getLocalUserInfoAsync {
            if (it == null) {
                Toast.makeText(this@D2BuildActivity, "登录过期，请重新登录", Toast.LENGTH_SHORT).show()
                complete(false)
            } else {
                GlobalScope.launch {
                    // GlobalScope keeps the coroutine, and the activity it captures, alive until
                    // the request finishes, even after the screen closes.
                    this@D2BuildActivity.uploadUserSaveRemote(id, hi, name, skillEncodedStr, playerEncodedStr, petEncodedStr, it, complete, this@D2BuildActivity)
                }
            }
        }
    }

    private suspend fun uploadUserSaveRemote(id: String?, hi: Int, name: String?, skillEncodedStr: String, playerEncodedStr: String, petEncodedStr: String, user: UserInfo, complete: (Boolean) -> Unit, context: Context) {
        // The DAO call runs on the Default dispatcher, so the main thread is not blocked while it
        // waits.
        val r = withContext(Dispatchers.Default) {
             D2BuildsDao.add(id, hi, name, skillEncodedStr, playerEncodedStr, petEncodedStr, user)
        }
        withContext(Dispatchers.Main) {
            when (r) {
                is D2RequestResult.Failure -> {
                    complete(false)
                    // complete(false) runs before the login prompt, so the caller's failure
                    // handling happens first.
                    if (r.code == D2RequestResult.AuthorizationExpirationCode) {
                        DXLoginUtils.showLoginTipDialog(context, null)
                    }
                }
                is D2RequestResult.Success -> {
                    // The id is updated only when the response carries one; otherwise the old id
                    // stays.
                    r.data.data?.id?.also {
                        this@D2BuildActivity.id = it
                    }
                    complete(true)
                }
            }
        }
    }

    // MARK: 投稿
    internal fun updateRelease(isNew: Boolean, newName: String?, success: (id: String?) -> Unit, fail: (msg: String?, id: String?) -> Unit) {
        // Without a user it shows the login prompt and calls fail(null, null). Otherwise it
        // gathers the build data and routes it to a new or existing release through
        // updateReleaseCallback.
        TMAccountDataUtils.getLocalUserInfoAsync {
            if (it == null) {
                DXLoginUtils.showLoginTipDialog(this@D2BuildActivity, null)
                fail(null, null)
            } else {
                generateCurrentBuildData(updateReleaseCallback(isNew, newName, it, fail, success))
            }
        }
    }

    // MARK: DeletePosition
    internal fun handleDeleteClicked(position: D2ItemPosition, playerType: D2PlayerType) {
        (if (playerType == D2PlayerType.Player) playerData else petData).put(position.rawValue, JSONObject("{}"))
        val container = if (playerType == D2PlayerType.Player) playerView else petView
        container?.setImage(null, arrayOf(), position)
        updateText(position, playerType)
        container?.updateDeleteButton(false, position)
        container?.updateInsertButton(false, position)
    }
    // MARK: DeletePosition end

    // MARK: InsertPosition
    internal fun handleInsertClicked(position: D2ItemPosition, playerType: D2PlayerType) {
        // Offers four insert kinds: runewords, runes, gems and jewels. Each one hands the same
        // slot and player type to its own action.
        val alertItems = arrayOf(
            TMAlertSheetDialog.Item(TMLocalizedStringManager.shared().localizedString("runewords"), null) {
                InsertRunewordAction(playerType, this, position)()
            },
            TMAlertSheetDialog.Item(TMLocalizedStringManager.shared().localizedString("runes"), null) {
                InsertRuneAction(playerType, this, position)()
            },
            TMAlertSheetDialog.Item("宝石", null) {
                insertGems(playerType, this, position)
            },
            TMAlertSheetDialog.Item("珠宝", null) {
                InsertItemListAction(playerType, this, position)()
            },
        )
        val config = TMAlertSheetDialog.Config(titleItem = TMAlertSheetDialog.Item(
            "镶嵌类型",
            null,
            null,
        ))
        TMAlertSheetDialog.show(
            this,
            alertItems,
            config
        )
    }

    /**
     * Lists the subclasses the slot allows, keeping names and ids in two lists filled in step.
     * With exactly one subclass it skips the sheet. With none it still shows a sheet, which has no
     * entries.
     */
    internal fun handleItemColorTypeClickWhenEditing(
        colorType: String,
        position: D2ItemPosition,
        playerType: D2PlayerType
    ) {
        val p = D2BuildsDao.positionInfo
        val itemSubclassNames = arrayListOf<String>()
        val itemSubclassIdArray = arrayListOf<String>()
        p[position]?.supportSubclass?.forEach { (k, lvstr) ->
            itemSubclassNames.add(lvstr.value())
            itemSubclassIdArray.add(k)
        }
        val ref = WeakReference(this)
        // Wraps the color and slot into a SubclassClick so that choosing a subclass id goes on to
        // item selection.
        val itemClickCallback: (String) -> Unit = {
            SubclassClick(ref, colorType, this, playerType, position)(it)
        }
        if (itemSubclassIdArray.size == 1) {
            itemClickCallback(itemSubclassIdArray[0])
        } else {
            val alertItems = itemSubclassNames.mapIndexed { i, name ->
                TMAlertSheetDialog.Item(name, null) {
                    NewItemClick(i, itemSubclassIdArray, itemClickCallback)()
                }
            }.toTypedArray()
            // show alert
            TMAlertSheetDialog.show(this, alertItems)
        }
    }

    internal fun handlePositionClicked(position: D2ItemPosition, playerType: D2PlayerType) {
        // Edit mode asks for the equipment quality. Read mode opens the runeword detail when the
        // slot has a runeword id, and otherwise the item detail.
        when (actionType.isEditing()) {
            true -> {
                val ref = WeakReference(this)
                val alertItems = listOf(
                    TMAlertSheetDialog.Item("暗金", Color.parseColor("#c4b072")) {
                        DarkCase(ref, position, playerType)()
                    },
                    TMAlertSheetDialog.Item("套装", Color.parseColor("#00c400")) {
                        GreenCase(ref, position, playerType)()
                    },
                    TMAlertSheetDialog.Item("稀有装备", Color.parseColor("#FFFF00")) {
                        YellowCase(ref, position, playerType)()
                    },
                    TMAlertSheetDialog.Item("魔法装备", Color.parseColor("#6091a6")) {
                        BlueCase(ref, position, playerType)()
                    },
                    TMAlertSheetDialog.Item("白装(可镶嵌符文之语)", Color.parseColor("#FFFFFF")) {
                        HandlePositionWhiteColorAction(ref, position, playerType)()
                    },
                )
                // Styles the quality sheet with a dark separator, the app's normal background and
                // a light title and cancel color.
                val config = TMAlertSheetDialog.Config(
                    splitColor = Color.parseColor("#232323"),
                    backgroundColor = DXUIParameterHelper.shared.backgroundColorNormal.tm_toColor(),
                    cancelColor = Color.parseColor("#ECE0C8"),
                    titleItem = TMAlertSheetDialog.Item("请选择装备类型...", Color.parseColor("#ECE0C8"), null),
                )
                TMAlertSheetDialog.show(this, alertItems.toTypedArray(), config)
            }
            false -> {
                val dic = if (playerType == D2PlayerType.Player) playerData else petData
                // 查符文之语
                val runewordId = dic.optJSONObject(position.rawValue)?.optJSONObject("rw")?.optInt("id", -1)
                if (runewordId != null && runewordId != -1) {
                    // The flag is shared by the local and synced callbacks, so the synced path can
                    // tell whether a runeword page has already opened.
                    val hasOpened = Ref.BooleanRef()
                    D2ItemUtils.getNewestRunewords(runewordId, localCompletionHandler = { rw ->
                        if (rw != null) {
                            openRunewords(rw)
                            hasOpened.element = true
                        }
                    }, syncedHandler = { rw, error -> RunewordsResult(hasOpened, this)(rw, error) })
                } else {
                    // 同步物品信息
                    val itemId = dic.optJSONObject(position.rawValue)?.optInt("id", -1)
                    if (itemId != null && itemId != -1) {
                        // A local copy opens immediately. The sync still runs so the stored entry
                        // can update, and ItemDetailResult opens the synced item only when there
                        // was no local copy.
                        D2ItemUtils.getLocalItems(listOf(itemId).toTypedArray()) { items ->
                            val item = items.firstOrNull()
                            if (item != null) {
                                openItemDetail(item)
                            }
                            // The local copy's sign goes with the sync request; with no local copy
                            // it is null.
                            val sign = item?.sign
                            D2ItemUtils.syncItem(
                                id = itemId,
                                sign = sign,
                                success = { ItemDetailResult(item, this)(it) },
                                fail = { ErrorResult(this)(it) },
                            )
                        }
                    }
                }
            }
        } // end when
    }

    /**
     * Passes the runeword's fields as extras, with "" or 0 in place of missing values.
     */
    internal fun openRunewords(rw: RunewordsEntity) {
        val intent = Intent(this, D2RWDetailActivity::class.java)
        intent.putExtra("name", rw.name?.value() ?: "")
        intent.putExtra("stuff", rw.stuff?.value() ?: "")
        intent.putExtra("infoHtml", rw.info?.value() ?: "")
        intent.putExtra("runeIds", rw.runeIds ?: "")
        intent.putExtra("runeNums", rw.runeNums ?: "")
        intent.putExtra("id", rw.id ?: 0)
        startActivity(intent)
    }

    /**
     * Passes the item's basic fields as extras. For items other than runes, the html is the item
     * text followed by the set text.
     */
    internal fun openItemDetail(item: ItemEntity) {
        val intent = Intent(this, D2ItemDetailActivity::class.java)
        intent.putExtra("name", item.name?.value() ?: "")
        intent.putExtra("color", item.color ?: "")
        intent.putExtra("icon", item.icon ?: "")
        intent.putExtra("subclass", item.subclass?.name?.value() ?: "")
        intent.putExtra("subclassId", item.subclass?.id ?: "")
        intent.putExtra("itemId", item.id ?: 0)
        if (item.subclassId != "runes") {
            val setHtml = item.set?.info?.value() ?: ""
            val itemHtml = item.info?.value() ?: ""
            intent.putExtra("html", itemHtml + setHtml)
        } else {
            // Rune info is parsed as JSON with "w", "id" and "a" keys and turned into html. If
            // parsing fails, no html extra is sent.
            val infoStr = item.info?.value() ?: ""
            val stuff = TMJsonUtils.safeBuildJsonObject(infoStr)
            if (stuff != null) {
                val w = stuff.tm_safeGet("w") as? String ?: ""
                val id = stuff.tm_safeGet("id") as? String
                val a = stuff.tm_safeGet("a") as? String
                val str = """编号：$id <br><br>武器<br><font color="#4850b8">$w</font><br><br>盔甲/头盔/盾牌<br><font color="#4850b8">${a ?: ""}</font>"""
                intent.putExtra("html", str)
            }
        }
        startActivity(intent)
    }
    // MARK: InsertPosition end

    // MARK: edit tips
    internal fun handlePositionEditTipsBegan(type: D2PlayerType, position: D2ItemPosition) {
        val subDic = if (type == D2PlayerType.Player) playerData.tm_safeGet(position.rawValue) as? JSONObject else petData.tm_safeGet(position.rawValue) as? JSONObject
        val tips = subDic?.optString("tips") ?: ""
        val dialog = TMCommonInputDialog(this)
        dialog.builder.setTitle("编辑备注")
        dialog.builder.setNegativeButton("取消", null)
        dialog.editTextView.setText(tips)
        dialog.editTextView.isSingleLine = false
        var ref: TMCommonInputDialog? = dialog
        dialog.builder.setPositiveButton("确定") { _, _ ->
            val v = ref?.editTextView?.text
            updatePositionTipsDataAndUI(type, position, v.toString())
            // The closure clears its own dialog reference after the first confirm.
            ref = null
        }
        dialog.builder.show()
    }
    // MARK: edit tips end

    internal fun handleEditTipsBegan(type: D2PlayerType) {
        // Edits the build-wide tip of the player or pet, as opposed to a single slot's tip.
        val tips = if (type == D2PlayerType.Player) playerData.optString("tips") else petData.optString("tips")
        val dialog = TMCommonInputDialog(this)
        dialog.builder.setTitle("编辑备注")
        dialog.builder.setNegativeButton("取消", null)
        dialog.editTextView.setText(tips)
        dialog.editTextView.isSingleLine = false
        dialog.builder.setPositiveButton("确定") { _, _ ->
            updateTipsDataAndUI(type, dialog.editTextView.text.toString())
        }
        dialog.builder.show()
    }

    // MARK: Thumbs up
    private fun handleThumbsUpClick() {
        // A logged-in user is required. With no recId nothing is sent, so thumbs-up only works for
        // a build with a numeric release id.
        TMAccountDataUtils.getLocalUserInfoAsync {
            if (it == null) {
                DXLoginUtils.showLoginTipDialog(this@D2BuildActivity, null)
            } else {
                recId?.let { id ->
                    val isUp = isThumbUp ?: false
                    D2ComRequestUtils.requestThumbsUpBuild(isUp, it, id, {
                        thumbsUpSuccess(this@D2BuildActivity, isUp)
                    }, ThumbsUpErrorCallback(this@D2BuildActivity))
                }
            }
        }
    }

    // MARK: 投稿相关 btnn
    internal fun handleReleaseClicked() {
        // Asks for confirmation before releasing. The handler always passes isNew true, so this
        // button always takes the new-release path.
        val alertDialog: AlertDialog.Builder = AlertDialog.Builder(this, R.style.TMDialog)
        val ref = WeakReference(this)
        alertDialog.also {
            it.setTitle("确认投稿")
            it.setMessage("首次投稿或更新投稿后需等待审核才可被其他玩家看到，可在“我的 - 我的社区”中查看已投稿的内容。明显数据缺失或重复的配装可能会被驳回，请确保您的配装完整。")
            it.setPositiveButton("投稿") { _, _ ->
                TMLoadingDialog.show(this@D2BuildActivity, null)
                updateRelease(true, null, { physicalId ->
                    releaseSuccess(ref, this@D2BuildActivity, physicalId)
                }) { msg, id ->
                    releaseFailure(this@D2BuildActivity, msg, id)
                }
            }
            it.setNegativeButton("取消") { _, _ -> }
            it.setOnCancelListener { }
        }
        alertDialog.create().show()
    }
    /**
     * Created on first use by switchNavigationItemTo: a small text button on a button-colored
     * background with 20-pixel rounded corners.
     */
    private val releaseItem: TMNavigationItem by lazy {
        val textBtn = Button(this)
        textBtn.text = "投稿"
        textBtn.textSize = 11f
        textBtn.setBackgroundColor(DXUIParameterHelper.shared.buttonColor.tm_toColor())
        textBtn.setPadding(0, 0, 0, 0)
        textBtn.setTextColor(Color.parseColor(DXUIParameterHelper.shared.buttonTextColor))
        val draw = GradientDrawable()
        draw.setColor(DXUIParameterHelper.shared.buttonColor.tm_toColor())
        draw.cornerRadius = 20f
        textBtn.background = draw
        TMNavigationItem(
            null,
            Color.parseColor("#AA9877"),
            ReleaseItemAction(this),
            customButton = textBtn,
            customWidthDP = 58f,
            customHeightDP = 28f,
        )
    }
    /**
     * On success, edit states move to their read state and RecRead moves to LocalRead. Controls
     * and skill editing are then turned off, and the returned id and name are stored. On failure
     * nothing here changes.
     */
    internal fun handleSaveClicked() {
        // alert
        saveCurrentBuild { flag, id, name ->
            if (flag) {
                when (actionType) {
                    ActionType.LocalEdit, ActionType.RecRead -> actionType = ActionType.LocalRead
                    ActionType.RemoteSaveEdit -> actionType = ActionType.RemoteSaveRead
                    ActionType.MyReleaseEdit -> actionType = ActionType.MyReleaseRead
                    else -> {}
                }
                updatePositionDecorates(false)
                skillFragment.enableEditSkill(false)
                // When neither the old id nor the response had one, id becomes "" rather than
                // null.
                this.id = id
                // Only a null name triggers the generated name, so the typed name, even an empty
                // one, becomes the title.
                mBuildName = name
                Toast.makeText(this, "保存成功", Toast.LENGTH_SHORT).show()
            }
        }
    }
    private val saveItem: TMNavigationItem by lazy {
        TMNavigationItem(
            TMUIUtils.getDrawable(resources, R.drawable.save),
            Color.parseColor(DXUIParameterHelper.shared.navigationItemColor),
            SaveItemAction(this)
        )
    }
    // MARK: 投稿相关 btnn end

    // MARK: 编辑与退出 按钮
    internal fun handleEditClicked() {
        // Only the three read states have an edit state to move to. The controls and skill editing
        // are still enabled for any other state.
        when (actionType) {
            ActionType.LocalRead -> {
                actionType = ActionType.LocalEdit
            }
            ActionType.RemoteSaveRead -> {
                actionType = ActionType.RemoteSaveEdit
            }
            ActionType.MyReleaseRead -> {
                actionType = ActionType.MyReleaseEdit
            }
            else -> {}
        }
        updatePositionDecorates(true)
        skillFragment.enableEditSkill(true)
    }
    private val editItem by lazy {
        TMNavigationItem(
            TMUIUtils.getDrawable(resources, R.drawable.edit),
            Color.parseColor(DXUIParameterHelper.shared.navigationItemColor),
            EditItemAction(this)
        )
    }
    private val backItem by lazy {
        TMNavigationItem(
            TMUIUtils.getDrawable(resources, R.drawable.back),
            Color.parseColor(DXUIParameterHelper.shared.navigationItemColor),
            BackItemAction(this)
        )
    }
    // MARK: 编辑与退出 按钮 end

    // MARK: header tabs
    internal fun updateHeader(selectIndex: Int) {
        // Only colors change here. An index outside 0 to 2 leaves every header in the normal
        // colors.
        val selectedBackground = Color.parseColor(DXUIParameterHelper.shared.buttonColor)
        val normalBackground = Color.parseColor(DXUIParameterHelper.shared.backgroundColorCard)
        val selectedTextColor = DXUIParameterHelper.shared.buttonTextColor.tm_toColor()
        val normalTextColor = DXUIParameterHelper.shared.textColorNormal.tm_toColor()
        headers.forEachIndexed { i , v ->
            if (i == selectIndex) {
                v.setBackgroundColor(selectedBackground)
                v.setTextColor(selectedTextColor)
            } else {
                v.setBackgroundColor(normalBackground)
                v.setTextColor(normalTextColor)
            }
        }
    }
    // MARK: header tabs end

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.build_layout)
        // Fragments restored from saved state are removed, so the three views added below are the
        // only ones in the container.
        if (savedInstanceState != null) {
            removeRestoredFragments(R.id.content_constraintLayout)
        }
        // start intent initialter
        thumbsUp = intent.getIntExtra("thumbsUp", 0)
        isThumbUp = intent.getBooleanExtra("isThumbUp", false)
        val actionTypeStr = intent.getStringExtra("actionType") ?: ""
        // A missing or unknown state name falls back to LocalEdit.
        val a = ActionType.values().firstOrNull { it.name == actionTypeStr }
        actionType = a ?: ActionType.LocalEdit
        heroIndex = intent.getIntExtra("heroIndex", 0)
        playerInitialEncodedStr = intent.getStringExtra("playerEncodedStr")
        petInitialEncodedStr = intent.getStringExtra("petEncodedStr")
        skillInitialEncodedStr = intent.getStringExtra("skillInitialEncodedStr")
            ?: "{\"heroIndex\":$heroIndex}"
        val id = intent.getStringExtra("id")
        // For RecRead the string id becomes the numeric recId and id stays null, so a later save
        // creates a new entry; release is hidden too. For other states id is kept as a string and
        // recId stays null.
        if (actionType == ActionType.RecRead) {
            recId = id?.toIntOrNull()
            this.id = null
            neverShowPublish = true
        } else {
            recId = null
            this.id = id
        }
        // heroIndex is already set above, so a missing title yields the generated name for the
        // right hero.
        mBuildName = intent.getStringExtra("title")
        setNavigationBarBackGroundColor(Color.parseColor(DXUIParameterHelper.shared.homePageBarColor))
        setNavigationBarTextColor(Color.parseColor(DXUIParameterHelper.shared.navigationTextColor))
        // initial
        configureSubviews()
        configureSideUGCView()
    }

    // MARK: side UGC
    private fun configureSideUGCView() {
        // The old panel is removed first, so repeated calls never stack panels.
        sideUGCPanel?.tm_removeFromSuperView()
        sideUGCPanel = null
        when (actionType) {
            ActionType.RecRead,
            ActionType.MyReleaseEdit,
            ActionType.MyReleaseRead,
                -> {}

            else -> return
        }
        // Uses recId and falls back to a numeric id; without either no panel is built.
        val buildId = recId ?: id?.toIntOrNull() ?: return
        findViewById<ConstraintLayout?>(R.id.build_container)?.let { container ->
            val inflater = layoutInflater
            val view = inflater.inflate(R.layout.d2_ugc_side_items, container, false)
            if (view is D2UGCSidePanel) {
                this.sideUGCPanel = view
                // The comment number starts at 0 until the count request answers.
                view.setEnable(true, true)
                view.setHighlight(isThumbUp?:false, false)
                view.setNum(thumbsUp?:0, 0)
                // commentCount is read when the button is tapped, so it uses the latest count
                // received.
                view.commentBlock = {
                    val intent = Intent(this@D2BuildActivity, D2CommentListActivity::class.java)
                    intent.putExtra("type", "RecBD")
                    intent.putExtra("belongId", buildId)
                    intent.putExtra("commentCount", commentCount)
                    startActivity(intent)
                }
                view.favorBlock = {
                    this.handleThumbsUpClick()
                }
                val layoutParams = ConstraintLayout.LayoutParams(TMUIUtils.DPToPX(58f), ConstraintLayout.LayoutParams.WRAP_CONTENT)
                layoutParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                layoutParams.marginEnd = TMUIUtils.DPToPX(2f)
                // The panel is 58 dp wide at the bottom end, lifted by a seventh of the window
                // height: 300 px on a 2100 px window.
                layoutParams.bottomMargin = TMUIUtils.windowHeight() / 7
                container.addView(view, layoutParams)
                // configure data
                D2UGCRequestMgr.requestCommentsCount(D2UGCRequestMgr.CommentType.RecBD,
                    buildId, TMAccountDataUtils.getLocalUserInfo(),
                    SideUGCCommentCountCallback(view, this@D2BuildActivity),
                    SideUGCNoopAction)
            } else {
                return
            }
        }
    }
    // MARK: side UGC end
}
