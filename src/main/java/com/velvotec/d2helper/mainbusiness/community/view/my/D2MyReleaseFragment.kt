/*
 * Shows the signed-in user's own published builds as a one-column list and lets each row open the
 * full build or be deleted. All fetching goes through syncData. It checks the local user info,
 * requests the release list, stores it in remoteBuilds, reloads the list and switches the loading
 * and error views on the main thread. Tapping a row fetches the full build and opens
 * D2BuildActivity through syncDataWhenFinishActivityLauncher. That launcher's result callback
 * calls syncData again, so the list is fetched anew whenever that screen or the login screen
 * returns. The launcher is registered in onCreate, before any row or error view can use it.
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
import com.velvotec.d2helper.mainbusiness.community.model.D2ComRequestUtils
import com.velvotec.d2helper.mainbusiness.community.model.D2RemoteRecBuild
import com.velvotec.d2helper.mainbusiness.community.view.build.D2BuildActivity
import com.velvotec.d2helper.mainbusiness.ugc.DXLoginUtils
import com.velvotec.d2helper.tm_toColor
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

class D2MyReleaseFragment : TMECollectionFragment(), TMECollectionDelegate {
    /**
     * The build screen and the login screen launched from the error view share this launcher. Any
     * result, whatever its result code, triggers syncData.
     */
    var syncDataWhenFinishActivityLauncher:ActivityResultLauncher<Intent>? = null
    override val spanCount: Int
        get() = 1
    override val backgroundColor: Int
        get() = DXUIParameterHelper.shared.backgroundColorNormal.tm_toColor()
    override val lineSpacing: Int
        get() = TMUIUtils.DPToPX(8.0f)
    override val enableHeaderView: Boolean
        get() = false

    override fun numberOfSection() = 1

    /**
     * Backing data for the single section. A successful fetch replaces it whole, and itemCount
     * reads its size, so rows match it after reloadData.
     */
    var remoteBuilds = arrayOf<TMAccountDataUtils.ReleaseBrief>()
    /**
     * Makes onResume run the first fetch only once. Later refreshes come from pull-to-refresh, a
     * launcher result, an error-view retry or a successful delete.
     */
    private var hasStarted = false
    override fun itemCount(section: Int) = remoteBuilds.size
    /**
     * Index -1 is treated as the section position and gets type 0, and every real row gets type 1.
     * onCreatingViewHolder ignores the type and always inflates the row cell.
     */
    override fun getItemViewType(indexPath: TMIndexPath): Int {
        return if (indexPath.item == -1) {
            0 // Section
        } else {
            1
        }
    }

    override fun onCreatingViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view =
            LayoutInflater.from(context).inflate(R.layout.recbuild_cell_v2, parent, false)
            return D2MyReleaseCellViewHolder(view)
    }

    override fun onBindingViewHolder(holder: RecyclerView.ViewHolder, indexPath: TMIndexPath, realPosition: Int) {
            if (holder is D2MyReleaseCellViewHolder) {
            // getOrNull guards against an index past the end of the array. In that case the holder
            // is left unbound.
            val r = remoteBuilds.getOrNull(indexPath.item) ?: return
            holder.nameLabel.setText(r.name)
            val pkgName = context?.packageName ?: ""
            val icn =
                D2RemoteRecBuild.heroIcons.getOrNull(r.heroIndex)
            // A heroIndex outside heroIcons falls back to the "sor" drawable name. The name is
            // resolved at runtime in this app's package, and getIdentifier returns 0 when no such
            // drawable exists.
            val icnInt = resources.getIdentifier(icn ?: "sor", "drawable", pkgName)
            holder.imageView.setImageResource(icnInt)
            holder.thumbLabel.setText(r.thumbsUp.toString())
            holder.hotLabel.setText(r.hot.toString())
            holder.commentLabel?.setText(r.comment.toString())
            holder.setValid(r.valid)
            holder.updateTimeLabel.setText(TMDateUtils.timeIntervalToDisplay(r.updateTime))
            // On tap, it first confirms a local user exists, then shows a loading dialog and
            // fetches the full build by id. After the dialog is dismissed 0.5 later, it either
            // toasts a network error or opens the build screen.
            holder.clickBlock = {
                context?.let { context ->
                    TMAccountDataUtils.getLocalUserInfoAsync { info ->
                        if (info == null) {
                            Toast.makeText(context, "登录过期，请重新登录", Toast.LENGTH_SHORT).show()
                            return@getLocalUserInfoAsync
                        }

                        // requestBuild takes an Int, and the same value is sent back out as the
                        // String "id" extra.
                        val id = r.id.toInt()
                        TMLoadingDialog.show(this,"loading_builds")
                        D2ComRequestUtils.requestBuild(id) { build ->
                            TMLoadingDialog.dismissAfter(0.5) {
                                if (build == null) {
                                    Toast.makeText(
                                        context,
                                        TMLocalizedStringManager.shared()
                                            .localizedString("networkError2"),
                                        Toast.LENGTH_SHORT
                                    ).show()
                                    return@dismissAfter
                                }

                                val intent = Intent(context, D2BuildActivity::class.java)
                                // The action type plus the encoded player, pet and skill strings
                                // tell D2BuildActivity what to show. thumbsUp comes from the list
                                // row rather than from the fetched build.
                                intent.putExtra("actionType", "MyReleaseRead")
                                intent.putExtra("id",id.toString())
                                intent.putExtra("title", build.name)
                                intent.putExtra(
                                    "heroIndex",
                                    build.heroIndex
                                )
                                intent.putExtra(
                                    "playerEncodedStr",
                                    build.player
                                )
                                intent.putExtra(
                                    "petEncodedStr",
                                    build.pet
                                )
                                intent.putExtra(
                                    "skillInitialEncodedStr",
                                    build.skill
                                )
                                intent.putExtra("thumbsUp", r.thumbsUp)
                                syncDataWhenFinishActivityLauncher?.launch(intent)
                            }
                        }
                    }
                }
            }
            // Delete does not run right away. It shows an action sheet with one red item, and only
            // choosing that item runs deleteBlk.
            holder.deleteClickBlock = {
                val deleteBlk = {
                    TMLoadingDialog.show(this,"loading_delete")
                    TMAccountDataUtils.getLocalUserInfoAsync { info ->
                        if (info == null) {
                            // The loading dialog shown above is dismissed before returning, so it
                            // doesn't stay up when no user info exists. No message is shown in
                            // this case.
                            TMLoadingDialog.dismiss()
                            return@getLocalUserInfoAsync
                        }

                        TMAccountDataUtils.requestDeleteReleaseBuild(
                            TMAccountDataUtils.DomainType.D2,
                            info,
                            r.id,
                            {
                                // The UI work is posted to the main thread. On success the whole
                                // list is fetched again through syncData instead of removing the
                                // row locally.
                                TMUtils.runBlockInMainThread {
                                    TMLoadingDialog.dismiss()
                                    Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show()
                                    this.syncData()
                                }
                            },

                            { msg, _ ->
                                TMUtils.runBlockInMainThread {
                                    // If the server gives no message, the localized networkError2
                                    // text is used. The list is left as it was.
                                    TMLoadingDialog.dismiss()
                                    Toast.makeText(
                                        context,
                                        msg
                                            ?: TMLocalizedStringManager.shared()
                                                .localizedString("networkError2"),
                                        Toast.LENGTH_SHORT
                                    ).show()
                                }
                            })
                    }
                }


                TMAlertSheetDialog.show(this,arrayOf(
                    TMAlertSheetDialog.Item("删除", Color.RED) { deleteBlk() },
                    ))
            }
        }
    }

    override fun onRefreshing() {
        // complete stops the refresh indicator. syncData calls it on the missing-user, success and
        // failure paths, but not when it returns early for lack of a context.
        syncData() { this.setRefreshing(false) }
    }

    override fun onResume() {
        super.onResume()
        // Hides the loading view that onViewCreated showed. On the first resume syncData shows it
        // again, because remoteBuilds is still empty then.
        this.showLoadingView(false,null)
        if (!hasStarted) {
            syncData()
            hasStarted = true
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The result itself is ignored, and returning from either launched screen always fetches
        // the list again.
        syncDataWhenFinishActivityLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            this.syncData()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A full-screen loading view with its background image stays up until onResume takes over.
        this.showLoadingView(true, TMUtils.getDrawableInAPP(R.drawable.loading_background))
    }

    private fun syncData(complete: (() -> Unit)? = null) {
        // The full loading view appears only when no rows exist yet. With rows already loaded, a
        // refresh keeps them on screen.
        this.showLoadingView(remoteBuilds.isEmpty(), TMUtils.getDrawableInAPP(R.drawable.loading_background))
        // With no context the method stops here. The loading view stays as just set, and complete
        // is not called.
        val context = this.context ?: return
        TMAccountDataUtils.getLocalUserInfoAsync { info ->
            if (info == null) {
                this.showLoadingView(false,null)
                // The error view's action opens login through the shared launcher, so coming back
                // from login runs syncData again.
                this.showErrorView(true, TMUtils.getDrawableInAPP(R.drawable.error),"登录失效，请重新登陆") {
                    syncDataWhenFinishActivityLauncher?.launch(DXLoginUtils.launchIntent(context))
                }
                // The pull-to-refresh indicator is released even though nothing was loaded.
                complete?.invoke()
                return@getLocalUserInfoAsync
            }

            TMAccountDataUtils.requestMyReleaseList(
                TMAccountDataUtils.DomainType.D2, info,
                success = { releaseIndexs ->
                    TMUtils.runBlockInMainThread {
                        this.remoteBuilds = releaseIndexs

                        this.reloadData()
                        this.showLoadingView(false,null)
                        // An empty result shows the "no submissions yet" error view, and its
                        // action retries the fetch.
                        this.showErrorView(remoteBuilds.isEmpty(),null,"还没有投稿，快去社区投稿吧！") {
                            this.syncData()
                        }
                        complete?.invoke()
                    }
                },

                fail = { msg, statusCode ->
                    TMUtils.runBlockInMainThread {
                        this.showLoadingView(false,null)
                        // The failure error view is shown only when no rows are loaded. If rows
                        // exist, the old list stays and only the toast below reports the message.
                        this.showErrorView(remoteBuilds.isEmpty(), TMUtils.getDrawableInAPP(R.drawable.error),msg
                            ?: TMLocalizedStringManager.shared().localizedString("networkError2")) {
                            this.syncData()
                        }
                        // The toast shows on every failure, with or without rows, and falls back
                        // to networkError2 when msg is null.
                        Toast.makeText(context, msg
                            ?: TMLocalizedStringManager.shared().localizedString("networkError2"), Toast.LENGTH_SHORT).show()
                        complete?.invoke()
                    }
                })
        }
    }
}
