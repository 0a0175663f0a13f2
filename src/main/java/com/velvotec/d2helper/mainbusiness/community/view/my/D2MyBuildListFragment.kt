/*
 * Shows the user's builds in a two-section list: section 0 holds builds stored on the device and
 * section 1 holds builds saved to the user's account. syncData refills both lists, first from
 * local storage and then from the account's remote saves, and after each stage calls reloadData
 * and updates the loading and empty-state views. Observers registered in onResume and removed in
 * onStop rerun syncData when build data or login state changes, and any return from
 * D2BuildActivity does the same. Tapping a cell opens D2BuildActivity, long-pressing offers
 * deletion, and local cells can be uploaded to the account, after which the local copy is deleted.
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
import com.velvotec.d2helper.mainbusiness.community.model.D2BuildsDao
import com.velvotec.d2helper.mainbusiness.community.model.D2RemoteRecBuild
import com.velvotec.d2helper.mainbusiness.community.view.build.D2BuildActivity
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
import com.velvotec.tmutils.account.UserInfo
import java.util.Observer
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject

class D2MyBuildListFragment : TMECollectionFragment(), TMECollectionDelegate {

    /**
     * Registered in onCreate and launched by cell taps in both sections; while it is null the
     * safe-call launch does nothing.
     */
    var buildActivityLauncher: ActivityResultLauncher<Intent>? = null

    /**
     * Gates the load in onResume so that it runs once per start; onStop resets it to false.
     */
    private var hasStarted = false
    /**
     * Backing list for section 0; itemCount and onBindingViewHolder read it by index, and syncData
     * replaces the whole list rather than changing it in place.
     */
    private var localBuilds = ArrayList<D2BuildsDao.D2BuildData>()
    /**
     * Backing list for section 1, holding save metadata only; the full build is fetched when a
     * cell is tapped.
     */
    private var remoteBuilds = ArrayList<TMAccountUserSave>()

    /**
     * Held lazily so that addObserver and deleteObserver receive the same instance; a new lambda
     * on each call would not match the registered one on removal.
     */
    private val bdDataChangedObserver: Observer by lazy {
        Observer { _, _ -> syncData() }
    }

    private val userLoginStateObserver: Observer by lazy {
        Observer { _, _ -> syncData() }
    }

    /**
     * Loads the local builds first, then the remote saves of the logged-in user.
     */
    private fun syncData(complete: (() -> Unit)? = null) {
        // The full-screen loading view appears only when both lists are empty, so a refresh over
        // existing rows keeps them visible.
        showLoadingView(
            localBuilds.isEmpty() && remoteBuilds.isEmpty(),
            resources.getDrawable(R.drawable.loading_background)
        )
        // At this stage remoteBuilds still holds the previous sync's result, so the empty check
        // after reloadData counts those old remote rows.
        D2BuildsDao.getLocalBuilds { res ->
            localBuilds = res
            reloadData()
            showLoadingView(
                localBuilds.isEmpty() && remoteBuilds.isEmpty(),
                resources.getDrawable(R.drawable.loading_background)
            )
            // The remote stage starts only from inside the local callback, so for one call the
            // local list is always set before the remote one.
            TMAccountDataUtils.getLocalUserInfoAsync { info: UserInfo? ->
                if (info == null) {
                    // With no logged-in user, no remote request is made and remoteBuilds is
                    // cleared.
                    remoteBuilds = ArrayList()
                    reloadData()
                    showLoadingView(false, null)
                    // With no user the error view serves as the empty-state hint, shown only when
                    // both lists are empty, and its action reruns syncData.
                    showErrorView(
                        localBuilds.isEmpty() && remoteBuilds.isEmpty(),
                        null,
                        "\u70b9\u51fb\u53f3\u4e0a\u89d2\uff08+\uff09\u521b\u5efaBuild"
                    ) { syncData() }
                    // Invoking complete on this early-return path lets onRefreshing stop the
                    // spinner even when no request is made.
                    complete?.invoke()
                    return@getLocalUserInfoAsync
                }
                TMAccountDataUtils.requestUserSaveList(
                    TMAccountDataUtils.DomainType.D2,
                    info,
                    TMAccountDataUtils.UserSaveType.Bd,
                    { saves ->
                        TMUtils.runBlockInMainThread {
                            // Copies the returned saves into a new ArrayList so the field keeps
                            // its ArrayList type.
                            remoteBuilds = saves.toCollection(ArrayList())
                            reloadData()
                            showLoadingView(false, null)
                            showErrorView(
                                localBuilds.isEmpty() && remoteBuilds.isEmpty(),
                                null,
                                "\u70b9\u51fb\u53f3\u4e0a\u89d2\uff08+\uff09\u521b\u5efaBuild"
                            ) { syncData() }
                            // The toast appears only when at least one remote save came back, so
                            // an account with no saves refreshes silently.
                            if (remoteBuilds.isNotEmpty()) {
                                Toast.makeText(context, "\u66f4\u65b0\u6210\u529f", Toast.LENGTH_SHORT).show()
                            }
                            complete?.invoke()
                        }
                    },
                    { msg ->
                        TMUtils.runBlockInMainThread {
                            // Returns before touching resources, which throw while the fragment is
                            // not attached; complete is not invoked on this path.
                            if (!isAdded) return@runBlockInMainThread
                            showLoadingView(false, null)
                            // On failure remoteBuilds keeps its previous contents, so the error
                            // view appears only if both lists were already empty.
                            showErrorView(
                                localBuilds.isEmpty() && remoteBuilds.isEmpty(),
                                resources.getDrawable(R.drawable.error),
                                TMLocalizedStringManager.shared().localizedString("networkError2")
                            ) { syncData() }
                            Toast.makeText(
                                context,
                                msg ?: TMLocalizedStringManager.shared().localizedString("networkError2"),
                                Toast.LENGTH_SHORT
                            ).show()
                            complete?.invoke()
                        }
                    }
                )
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Clears the loading view shown in onViewCreated; syncData shows it again at once if both
        // lists are still empty.
        showLoadingView(false, null)
        // The first resume and each resume after a stop trigger a load; otherwise reloads come
        // from the observers, the build activity result and pull-to-refresh.
        if (!hasStarted) {
            syncData()
            hasStarted = true
        }
        // Registered on every resume and removed only in onStop, so the observers are active only
        // while the fragment is started.
        D2BuildsDao.buildDataChangedObservable.addObserver(bdDataChangedObserver)
        TMUserLoginStateObservable.shared.addObserver(userLoginStateObserver)
    }

    override fun onStop() {
        super.onStop()
        D2BuildsDao.buildDataChangedObservable.deleteObserver(bdDataChangedObserver)
        TMUserLoginStateObservable.shared.deleteObserver(userLoginStateObserver)
        // Resetting here makes the next onResume after a stop reload both lists.
        hasStarted = false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered in onCreate because registerForActivityResult must be called before the
        // fragment is started; the result code is ignored and every return reloads.
        buildActivityLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            syncData()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        showLoadingView(true, resources.getDrawable(R.drawable.loading_background))
    }

    /**
     * Sections beyond 1 report zero items, matching numberOfSection.
     */
    override fun itemCount(section: Int): Int {
        return when (section) {
            0 -> localBuilds.size
            1 -> remoteBuilds.size
            else -> 0
        }
    }

    /**
     * Item -1 maps to view type 0, section 0 to 1 and every other section to 2; for example
     * section 1, item 3 gives 2.
     */
    override fun getItemViewType(indexPath: TMIndexPath): Int {
        return if (indexPath.item == -1) 0 else if (indexPath.section == 0) 1 else 2
    }

    /**
     * Every view type inflates the same cell layout; only type 2 marks the holder as remote.
     */
    override fun onCreatingViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.my_data_cell, parent, false)
        val holder = D2MyDataCellViewHolder(view)
        holder.setIsRemote(viewType == 2)
        return holder
    }

    override fun onBindingViewHolder(holder: RecyclerView.ViewHolder, indexPath: TMIndexPath, realPosition: Int) {
        if (indexPath.section == 0) {
            if (holder !is D2MyDataCellViewHolder) {
                return
            }
            // An index past the end of the list returns without binding, leaving the holder's
            // previous content.
            val item = localBuilds.getOrNull(indexPath.item) ?: return
            holder.nameLabel.text = item.name
            // When the fragment is detached the package name falls back to an empty string.
            val packageName = context?.packageName ?: ""
            // A heroIndex outside heroIcons yields null, and the drawable lookup then uses the
            // name "sor".
            val icon = D2RemoteRecBuild.heroIcons.getOrNull(item.heroIndex)
            holder.imageView.setImageResource(resources.getIdentifier(icon ?: "sor", "drawable", packageName))
            holder.updateTimeLabel.text = TMDateUtils.timeIntervalToDisplay(item.updateTime)
            // Opens the editor with actionType "LocalRead"; the remote section sends
            // "RemoteSaveRead" with the same extra keys.
            holder.clickBlock = {
                val intent = Intent(context, D2BuildActivity::class.java)
                intent.putExtra("actionType", "LocalRead")
                intent.putExtra("id", item.id)
                intent.putExtra("title", item.name)
                intent.putExtra("heroIndex", item.heroIndex)
                intent.putExtra("playerEncodedStr", item.playerEncoded)
                intent.putExtra("petEncodedStr", item.petEncoded)
                intent.putExtra("skillInitialEncodedStr", item.skillEncoded)
                buildActivityLauncher?.launch(intent)
            }
            // Offers one red delete item that removes the build from local storage by its full id
            // and shows a toast when done.
            holder.longPressClick = {
                TMAlertSheetDialog.show(
                    this,
                    arrayOf(TMAlertSheetDialog.Item("\u5220\u9664", Color.RED) {
                        D2BuildsDao.deleteLocalBuild(item.id) {
                            Toast.makeText(context, "\u5220\u9664\u6210\u529f", Toast.LENGTH_SHORT).show()
                        }
                    })
                )
            }
            // Upload needs a logged-in user who is a member; every early exit dismisses the
            // loading dialog before leaving.
            holder.uploadClick = uploadClick@{
                // Shadows the fragment's nullable context with a non-null value for the nested
                // callbacks, and skips the upload if it is absent.
                val context = context ?: return@uploadClick
                TMLoadingDialog.show(this, "loading_upload")
                TMAccountDataUtils.getLocalUserInfoAsync { info: UserInfo? ->
                    if (info == null) {
                        TMLoadingDialog.dismiss()
                        DXLoginUtils.showLoginTipDialog(context, null)
                        return@getLocalUserInfoAsync
                    }
                    if (!DXUserUtils.isMember(info)) {
                        TMLoadingDialog.dismiss()
                        // Sends non-members to the activity class that memberProductActivityClass
                        // returns for this context.
                        startActivity(Intent(context, DXUserUtils.memberProductActivityClass(context)))
                        return@getLocalUserInfoAsync
                    }
                    // Builds the JSON and sends the request in a coroutine on GlobalScope, which
                    // is not tied to this fragment's lifecycle.
                    GlobalScope.launch {
                        val json = JSONObject()
                        // The remote save id is limited to the first 15 characters
                        val id = if (item.id.length > 15) item.id.substring(0, 15) else item.id
                        // The truncated id is used both in the JSON and as the request id, while
                        // the later local delete uses the full id; a 20-character id uploads as
                        // its first 15 characters and deletes the 20-character local record.
                        json.put("id", id)
                        json.put("hi", item.heroIndex)
                        json.put("tl", item.name)
                        json.put("skill", item.skillEncoded)
                        json.put("player", item.playerEncoded)
                        json.put("pet", item.petEncoded)
                        // Milliseconds are divided down to whole seconds and sent as a string, so
                        // 12,345 ms becomes "12".
                        json.put("updateTime", (System.currentTimeMillis() / 1000).toString())
                        TMAccountDataUtils.requestUploadUserSave(
                            TMAccountDataUtils.DomainType.D2,
                            info,
                            id,
                            TMAccountDataUtils.UserSaveType.Bd,
                            item.name,
                            item.heroIndex,
                            json.toString(),
                            {
                                // Once uploaded, the local copy is removed
                                D2BuildsDao.deleteLocalBuild(item.id) {
                                    // Dismissal and the toast wait for the local delete to finish,
                                    // not only for the upload.
                                    TMLoadingDialog.dismiss()
                                    Toast.makeText(context, "\u4e0a\u4f20\u6210\u529f", Toast.LENGTH_SHORT).show()
                                }
                            },
                            { msg ->
                                TMUtils.runBlockInMainThread {
                                    TMLoadingDialog.dismiss()
                                    Toast.makeText(
                                        context,
                                        msg ?: TMLocalizedStringManager.shared().localizedString("networkError2"),
                                        Toast.LENGTH_SHORT
                                    ).show()
                                }
                            }
                        )
                    }
                }
            }
        } else if (indexPath.section == 1) {
            if (holder !is D2MyDataCellViewHolder) {
                return
            }
            // Remote cells bind name, hero icon and update time from the save's metadata in the
            // same way as local cells.
            val item = remoteBuilds.getOrNull(indexPath.item) ?: return
            holder.nameLabel.text = item.name
            val packageName = context?.packageName ?: ""
            val icon = D2RemoteRecBuild.heroIcons.getOrNull(item.heroIndex)
            holder.imageView.setImageResource(resources.getIdentifier(icon ?: "sor", "drawable", packageName))
            holder.updateTimeLabel.text = TMDateUtils.timeIntervalToDisplay(item.updateTime)
            // Tapping re-checks the login first; with no user only a toast appears and no loading
            // dialog is shown.
            holder.clickBlock = {
                TMAccountDataUtils.getLocalUserInfoAsync { info: UserInfo? ->
                    if (info == null) {
                        Toast.makeText(
                            context,
                            "\u767b\u5f55\u8fc7\u671f\uff0c\u8bf7\u91cd\u65b0\u767b\u5f55",
                            Toast.LENGTH_SHORT
                        ).show()
                        return@getLocalUserInfoAsync
                    }
                    TMLoadingDialog.show(this, "loading_builds")
                    TMAccountDataUtils.requestUserSave(
                        TMAccountDataUtils.DomainType.D2,
                        info,
                        item.id,
                        TMAccountDataUtils.UserSaveType.Bd,
                        { json: JSONObject ->
                            val jsonStr = json.optString("string")
                            // The save's "string" field is parsed into the same build data shape
                            // as local builds; optString gives an empty string when the key is
                            // absent.
                            val build = D2BuildsDao.remoteSaveJsonStrToBuildData(jsonStr)
                            TMUtils.runBlockInMainThread {
                                val intent = Intent(context, D2BuildActivity::class.java)
                                intent.putExtra("actionType", "RemoteSaveRead")
                                intent.putExtra("id", build.id)
                                intent.putExtra("title", build.name)
                                intent.putExtra("heroIndex", build.heroIndex)
                                intent.putExtra("playerEncodedStr", build.playerEncoded)
                                intent.putExtra("petEncodedStr", build.petEncoded)
                                intent.putExtra("skillInitialEncodedStr", build.skillEncoded)
                                // The activity launches from the delayed dismissal's callback, so
                                // it opens only after the loading dialog is gone.
                                TMLoadingDialog.dismissAfter(0.5) {
                                    buildActivityLauncher?.launch(intent)
                                }
                            }
                        },
                        { msg ->
                            TMUtils.runBlockInMainThread {
                                TMLoadingDialog.dismiss()
                                Toast.makeText(
                                    context,
                                    msg ?: TMLocalizedStringManager.shared().localizedString("networkError2"),
                                    Toast.LENGTH_SHORT
                                ).show()
                            }
                        }
                    )
                }
            }
            // The server delete runs only once the red sheet item is chosen; on success syncData
            // reruns so the save drops out of section 1.
            holder.longPressClick = {
                val deleteBlk = {
                    TMLoadingDialog.show(this, "loading_delete")
                    TMAccountDataUtils.getLocalUserInfoAsync { info: UserInfo? ->
                        if (info == null) {
                            // With no user the dialog is dismissed and nothing else happens.
                            TMLoadingDialog.dismiss()
                            return@getLocalUserInfoAsync
                        }
                        TMAccountDataUtils.requestDeleteUserSave(
                            TMAccountDataUtils.DomainType.D2,
                            info,
                            item.id,
                            TMAccountDataUtils.UserSaveType.Bd,
                            {
                                TMUtils.runBlockInMainThread {
                                    TMLoadingDialog.dismiss()
                                    Toast.makeText(context, "\u5220\u9664\u6210\u529f", Toast.LENGTH_SHORT).show()
                                    syncData()
                                }
                            },
                            { msg ->
                                TMUtils.runBlockInMainThread {
                                    TMLoadingDialog.dismiss()
                                    Toast.makeText(
                                        context,
                                        msg ?: TMLocalizedStringManager.shared().localizedString("networkError2"),
                                        Toast.LENGTH_SHORT
                                    ).show()
                                }
                            }
                        )
                    }
                }
                TMAlertSheetDialog.show(
                    this,
                    arrayOf(TMAlertSheetDialog.Item("\u5220\u9664", Color.RED) { deleteBlk() })
                )
            }
        }
    }

    /**
     * Pull-to-refresh stops the spinner through syncData's completion block, which the no-user,
     * success and attached-failure paths invoke.
     */
    override fun onRefreshing() {
        syncData { setRefreshing(false) }
    }

    override val backgroundColor: Int
        get() = DXUIParameterHelper.shared.backgroundColorNormal.tm_toColor()

    /**
     * Spacing of 8 dp between rows, converted to pixels.
     */
    override val lineSpacing: Int
        get() = TMUIUtils.DPToPX(8f)

    /**
     * With the header disabled, header index paths are not expected, although view type 0 still
     * inflates the same cell.
     */
    override val enableHeaderView: Boolean
        get() = false

    /**
     * A span count of 1 lays the builds out in a single column.
     */
    override val spanCount: Int
        get() = 1

    /**
     * Two sections, local and remote, matching the cases in itemCount and onBindingViewHolder.
     */
    override fun numberOfSection(): Int {
        return 2
    }
}
