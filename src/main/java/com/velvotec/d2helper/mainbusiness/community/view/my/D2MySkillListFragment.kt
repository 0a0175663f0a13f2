/*
 * Lists the user's skill plans in two sections of a collection view: section 0 holds plans stored
 * on the device and section 1 holds plans saved to the logged-in account. syncData is the single
 * refresh path; it reads local plans in a coroutine, publishes them on the main thread, then looks
 * up the user and requests the account's skill saves, replacing remoteSkills and reloading.
 * Lifecycle methods start that sync and register two observers on resume, then unregister them on
 * stop. Cell callbacks open the plan editor, delete plans, or upload a local plan, and the
 * editor's return triggers another sync.
 */
package com.velvotec.d2helper.mainbusiness.community.view.my

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.RecyclerView
import com.velvotec.d2helper.DXUIParameterHelper
import com.velvotec.d2helper.R
import com.velvotec.d2helper.mainbusiness.community.model.D2RemoteRecBuild
import com.velvotec.d2helper.mainbusiness.tools.skill.D2SkillPlanActivity
import com.velvotec.d2helper.mainbusiness.tools.skill.D2SkillPlanDao
import com.velvotec.d2helper.mainbusiness.tools.skill.D2SkillPlanDataUtil
import com.velvotec.d2helper.mainbusiness.ugc.DXLoginUtils
import com.velvotec.d2helper.tm_toColor
import com.velvotec.d2helper.utils.DXUserUtils
import com.velvotec.tmuikit.fragment.TMAlertSheetDialog
import com.velvotec.tmuikit.fragment.TMECollectionDelegate
import com.velvotec.tmuikit.fragment.TMECollectionFragment
import com.velvotec.tmuikit.fragment.TMIndexPath
import com.velvotec.tmuikit.fragment.TMLoadingDialog
import com.velvotec.tmuikit.util.TMUIUtils
import com.velvotec.tmutils.TMDateUtils
import com.velvotec.tmutils.TMLocalizedStringManager
import com.velvotec.tmutils.TMUtils
import com.velvotec.tmutils.account.TMAccountDataUtils
import com.velvotec.tmutils.account.TMAccountUserSave
import com.velvotec.tmutils.account.TMUserLoginStateObservable
import java.util.Observer
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class D2MySkillListFragment : TMECollectionFragment(), TMECollectionDelegate{

    /**
     * Guards onResume so syncData runs once per start cycle; onStop clears it, so the next resume
     * syncs again.
     */
    private var hasStarted = false
    /**
     * Assigned in onCreate, because AndroidX requires result launchers to be registered before the
     * fragment is started; the null case only matters before that.
     */
    var skillPlanLauncher: ActivityResultLauncher<Intent>? = null
    /**
     * Backs section 0 and is replaced as a whole by syncData on the main thread rather than edited
     * in place.
     */
    var localSkills = ArrayList<D2SkillPlanDao.D2SkillSaveData>()
    /**
     * Backs section 1; reset to an empty list when no user is logged in.
     */
    var remoteSkills = ArrayList<TMAccountUserSave>()

    /**
     * The optional complete callback runs on the no-user path and on both request outcomes, except
     * when a failure arrives after the fragment is no longer added.
     */
    private fun syncData(complete: (()-> Unit)?=null){
        // The full-screen loading view appears only when both lists are empty, so rows that are
        // already shown stay visible during a refresh.
        showLoadingView(localSkills.isEmpty() && remoteSkills.isEmpty(), resources.getDrawable(R.drawable.loading_background))
        GlobalScope.launch {
            val skills = D2SkillPlanDao.getLocalSkillsFormat()

            // Local plans are shown before the network request finishes, so a slow or failing
            // request does not hide them.
            TMUtils.runBlockInMainThread {
                localSkills = skills
                reloadData()
                showLoadingView(localSkills.isEmpty() && remoteSkills.isEmpty(), resources.getDrawable(R.drawable.loading_background))
            }
            TMAccountDataUtils.getLocalUserInfoAsync { user->
                if (user == null) {
                    // Clearing the list keeps an earlier account's saves from staying on screen
                    // after logout.
                    remoteSkills = ArrayList()
                    reloadData()
                    showLoadingView(false, null)
                    // With no data the error view works as an empty-state hint, and tapping it
                    // retries without a completion callback.
                    showErrorView(localSkills.isEmpty() && remoteSkills.isEmpty(), null, "点击右上角（+）创建技能") {
                        syncData()
                    }
                    complete?.invoke()
                    return@getLocalUserInfoAsync
                }
                TMAccountDataUtils.requestUserSaveList(TMAccountDataUtils.DomainType.D2, user, TMAccountDataUtils.UserSaveType.Skill, { saves ->
                    TMUtils.runBlockInMainThread {
                        remoteSkills = saves.toCollection(ArrayList())
                        reloadData()
                        showLoadingView(false, null)
                        showErrorView(localSkills.isEmpty() && remoteSkills.isEmpty(), null, "点击右上角（+）创建技能") {
                            syncData()
                        }
                        // An empty remote result gives no toast; only a non-empty list reports
                        // success.
                        if (remoteSkills.isNotEmpty()){
                            Toast.makeText(context, "更新成功", Toast.LENGTH_SHORT).show()
                        }
                        complete?.invoke()
                    }
                }, { msg ->
                    TMUtils.runBlockInMainThread {
                        // Resources and context are needed below, so the failure handling is
                        // skipped once the fragment is detached.
                        if (!isAdded) return@runBlockInMainThread
                        showLoadingView(false, null)
                        // A failed request leaves remoteSkills as it was, so the error view only
                        // covers the screen when both lists are already empty.
                        showErrorView(localSkills.isEmpty() && remoteSkills.isEmpty(), resources.getDrawable(R.drawable.error), TMLocalizedStringManager.shared()
                            .localizedString("networkError2")) {
                            syncData()
                        }
                        Toast.makeText(context, msg ?: TMLocalizedStringManager.shared().localizedString("networkError2"), Toast.LENGTH_SHORT).show()
                        complete?.invoke()
                    }
                })
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Clears the loading view shown in onViewCreated; syncData shows it again if both lists
        // are still empty.
        showLoadingView(false, null)
        // The full sync runs on the first resume and on each resume after a stop. Other updates
        // come from the observers registered below, which cover local plan edits and login changes.
        if (!hasStarted) {
            syncData()
            hasStarted = true
        }
        // java.util.Observable ignores an observer it already holds, so adding these again on a
        // resume without a stop creates no duplicates.
        D2SkillPlanDao.skillDataChangedObservable.addObserver(skillDataChangedObserver)
        TMUserLoginStateObservable.shared.addObserver(userLoginStateObserver)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        showLoadingView(true, resources.getDrawable(R.drawable.loading_background))
    }

    override fun onStop() {
        super.onStop()
        // Removal here pairs with the additions in onResume, so no syncs are triggered while the
        // fragment is stopped.
        D2SkillPlanDao.skillDataChangedObservable.deleteObserver(skillDataChangedObserver)
        TMUserLoginStateObservable.shared.deleteObserver(userLoginStateObserver)
        hasStarted = false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The result code is ignored; any return from the editor resyncs, because the plan may
        // have been changed or saved.
        skillPlanLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            syncData()
        }
    }

    override fun itemCount(section: Int): Int {
        // Section 0 sizes from local plans, section 1 from remote saves, and any other section is
        // empty.
        return when (section) {
            0 -> {
                localSkills.size
            }
            1 -> {
                remoteSkills.size
            }
            else -> {
                0
            }
        }
    }

    override fun getItemViewType(indexPath: TMIndexPath): Int {
        return if (indexPath.item == -1) 0 else {
            // Type 1 marks local rows and type 2 remote rows; both use the same cell layout.
            if (indexPath.section ==0) 1 else 2
        }
    }

    override fun onCreatingViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.my_data_cell, parent, false)
        val viewHolder = D2MyDataCellViewHolder(view)
        // Only the remote flag differs between the holders created for the two row types.
        viewHolder.setIsRemote(viewType == 2)
        return viewHolder;
    }

    override fun onBindingViewHolder(holder: RecyclerView.ViewHolder, indexPath: TMIndexPath, realPosition: Int) {
        if (indexPath.section == 0) {
            val viewHolder = holder as? D2MyDataCellViewHolder ?: return
            // getOrNull skips binding when the index no longer exists in a list that syncData has
            // replaced.
            val localSkill = localSkills.getOrNull(indexPath.item) ?: return
            viewHolder.nameLabel.text = localSkill.name
            val packageName = this.context?.packageName ?: ""
            // heroIndex picks a drawable name from heroIcons; an index outside the list falls back
            // to "sor".
            viewHolder.imageView.setImageResource(this.resources.getIdentifier(D2RemoteRecBuild.heroIcons.getOrNull(localSkill.heroIndex) ?: "sor", "drawable", packageName))
            val timeStr = TMDateUtils.timeIntervalToDisplay(localSkill.updateTime)
            viewHolder.updateTimeLabel.text = timeStr
            // Opens the editor with the encoded plan string; the launcher callback then resyncs
            // the list.
            viewHolder.clickBlock = {
                val intent = Intent(context, D2SkillPlanActivity::class.java)
                intent.putExtra("initialEncodedStr", TMUtils.tm_safeEncode(localSkill.string))
                skillPlanLauncher?.launch(intent);
            }
            viewHolder.longPressClick = {
                TMAlertSheetDialog.show(this, arrayOf(TMAlertSheetDialog.Item("删除", Color.RED) {
                    // Unlike remote deletion, no syncData call follows here.
                    D2SkillPlanDataUtil.deleteSkillPlan(localSkill.id) {
                        Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show()
                    }
                }))
            }

            viewHolder.uploadClick = setUploadClick@{
                // The context is captured before the async work, and the upload does nothing if
                // the fragment is already detached.
                val context = this.context ?: return@setUploadClick
                TMLoadingDialog.show(this, "loading_upload");
                // The upload is gated twice: a logged-out user gets the login prompt, and a
                // non-member is sent to the membership product screen.
                TMAccountDataUtils.getLocalUserInfoAsync { user ->
                    if (user == null){
                        TMLoadingDialog.dismiss()
                        DXLoginUtils.showLoginTipDialog(context, null)
                        return@getLocalUserInfoAsync
                    }
                    if (!DXUserUtils.isMember(user)){
                        TMLoadingDialog.dismiss()
                        startActivity(Intent(context, DXUserUtils.memberProductActivityClass(context)))
                        return@getLocalUserInfoAsync
                    }

                    GlobalScope.launch {
                        // The save id is cut to at most 15 characters, so a 20-character id
                        // uploads as its first 15, while the local delete below still uses the
                        // full id.
                        TMAccountDataUtils.requestUploadUserSave(TMAccountDataUtils.DomainType.D2,
                            user,
                            localSkill.id.let { if (it.length > 15) it.substring(0, 15) else it },
                            TMAccountDataUtils.UserSaveType.Skill,
                            localSkill.name,
                            localSkill.heroIndex,
                            localSkill.string,
                            {
                                // once uploaded, the local copy is removed
                                D2SkillPlanDataUtil.deleteSkillPlan(localSkill.id) {
                                    // The loading dialog stays up until the local delete has
                                    // finished, not just until the upload succeeds.
                                    TMLoadingDialog.dismiss()
                                    Toast.makeText(context, "上传成功", Toast.LENGTH_SHORT).show()
                                }
                            }, { msg ->
                                TMUtils.runBlockInMainThread {
                                    TMLoadingDialog.dismiss()
                                    Toast.makeText(context, msg ?: TMLocalizedStringManager.shared().localizedString("networkError2"), Toast.LENGTH_SHORT).show()
                                }
                            })
                    }
                }
            }
        }
        else if (indexPath.section ==1) {
            val viewHolder = holder as? D2MyDataCellViewHolder ?: return
            val remoteSkill = remoteSkills.getOrNull(indexPath.item) ?: return
            viewHolder.nameLabel.text = remoteSkill.name
            val packageName = this.context?.packageName ?: ""
            viewHolder.imageView.setImageResource(this.resources.getIdentifier(D2RemoteRecBuild.heroIcons.getOrNull(remoteSkill.heroIndex) ?: "sor", "drawable", packageName))
            val timeStr = TMDateUtils.timeIntervalToDisplay(remoteSkill.updateTime)
            viewHolder.updateTimeLabel.text = timeStr
            // The plan string is not stored in remoteSkill; each tap fetches the save and reads
            // its "string" field, which optString returns as empty when absent.
            viewHolder.clickBlock = {
                TMAccountDataUtils.getLocalUserInfoAsync { user->
                    if (user == null){
                        // A missing user stops here before any loading dialog is shown.
                        Toast.makeText(context, "登录过期，请重新登录", Toast.LENGTH_SHORT).show()
                        return@getLocalUserInfoAsync
                    }
                    TMLoadingDialog.show(this, "loading_skill")
                    TMAccountDataUtils.requestUserSave(TMAccountDataUtils.DomainType.D2,
                        user,
                        remoteSkill.id,
                        TMAccountDataUtils.UserSaveType.Skill,
                        { json ->
                            val string = json.optString("string");
                            TMUtils.runBlockInMainThread {
                                // The dialog closes after a 0.5 second delay, then the editor
                                // opens with isRemote set.
                                TMLoadingDialog.dismissAfter(0.5) {
                                    val intent = Intent(context, D2SkillPlanActivity::class.java)
                                    intent.putExtra("initialEncodedStr", TMUtils.tm_safeEncode(string))
                                    intent.putExtra("isRemote", true)
                                    skillPlanLauncher?.launch(intent)
                                }
                            }
                        },
                        { errMsg ->
                            TMUtils.runBlockInMainThread {
                                TMLoadingDialog.dismiss()
                                Toast.makeText(context, errMsg?: TMLocalizedStringManager.shared().localizedString("networkError2"), Toast.LENGTH_SHORT).show()
                            }
                        })
                }
            }
            // The delete request is built first but only runs if the red item in the action sheet
            // is chosen.
            viewHolder.longPressClick = {
                val deleteBlk = {
                    TMLoadingDialog.show(this, "loading_delete")
                    TMAccountDataUtils.getLocalUserInfoAsync { user->
                        if (user == null) {
                            // With no logged-in user the delete stops silently after closing the
                            // dialog.
                            TMLoadingDialog.dismiss()
                            return@getLocalUserInfoAsync
                        }
                        TMAccountDataUtils.requestDeleteUserSave(
                            TMAccountDataUtils.DomainType.D2,
                            user,
                            remoteSkill.id,
                            TMAccountDataUtils.UserSaveType.Skill,
                            {
                                TMUtils.runBlockInMainThread {
                                    TMLoadingDialog.dismiss()
                                    Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show()
                                    // No observer reports remote changes, so the list is resynced
                                    // explicitly after a successful delete.
                                    syncData()
                                }
                            },
                            { errMsg ->
                                TMUtils.runBlockInMainThread {
                                    TMLoadingDialog.dismiss()
                                    Toast.makeText(context, errMsg?: TMLocalizedStringManager.shared().localizedString("networkError2"), Toast.LENGTH_SHORT).show()
                                }
                            }
                        )
                    }
                }
                TMAlertSheetDialog.show(this, arrayOf(TMAlertSheetDialog.Item("删除", Color.RED) { deleteBlk() }))
            }
        }
    }

    override fun onRefreshing() {
        // Pull-to-refresh ends in the completion callback, so the spinner stays up until syncData
        // reaches an outcome.
        syncData() {
            setRefreshing(false)
        };
    }

    /**
     * Lazy creation gives one Observer instance, so the object removed in onStop is the same one
     * added in onResume.
     */
    private val userLoginStateObserver by lazy {
        Observer{ _, _ ->
            syncData()
        }
    }

    /**
     * Reacts to local plan changes reported by D2SkillPlanDao with a full resync, including the
     * remote request.
     */
    private val skillDataChangedObserver by lazy {
        Observer { _, _ ->
            syncData()
        }
    }

    /**
     * No header is used, so header-related item types are not produced.
     */
    override val enableHeaderView: Boolean
        get() = false

    override val backgroundColor: Int
        get() = DXUIParameterHelper.shared.backgroundColorNormal.tm_toColor()
    /**
     * A single column, so each plan takes a full row.
     */
    override val spanCount: Int
        get() = 1

    /**
     * Must match the sections handled in itemCount and onBindingViewHolder.
     */
    override fun numberOfSection(): Int = 2

    override val lineSpacing: Int
        get() {
            // Spacing of 8dp, converted to pixels each time it is read.
            return TMUIUtils.DPToPX(8f)
        }
}
