/*
 * Builds the tab's list in code, as a vertical LinearLayout inside a ScrollView. reloadRows
 * rebuilds every row from scratch whenever something shown may have changed. Observers registered
 * in onCreateView and removed in onDestroyView cover sign-in changes, new unread counts and region
 * changes; onResume also reloads and asks for fresh counts. Each rebuild reads the user, the
 * counts, the membership, the language and the game mode at call time.
 */
package com.velvotec.d2helper.mainbusiness.setting

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.velvotec.d2helper.DXUIParameterHelper
import com.velvotec.d2helper.LaunchActivity
import com.velvotec.d2helper.R
import com.velvotec.d2helper.mainbusiness.PolicyActivity
import com.velvotec.d2helper.mainbusiness.message.D2MessageActivity
import com.velvotec.d2helper.mainbusiness.message.D2MessageDataMrg
import com.velvotec.d2helper.mainbusiness.message.D2MessageRequestUtils
import com.velvotec.d2helper.mainbusiness.ugc.DXLoginUtils
import com.velvotec.d2helper.tm_toColor
import com.velvotec.d2helper.utils.D2VersionUtils
import com.velvotec.d2helper.utils.DXUserUtils
import com.velvotec.tmuikit.activity.account.TMMyProfileActivity
import com.velvotec.tmutils.TMLanguage
import com.velvotec.tmutils.TMLocalizedStringManager
import com.velvotec.tmutils.TMRegionManager
import com.velvotec.tmutils.TMUtils
import com.velvotec.tmutils.account.TMAccountDataUtils
import com.velvotec.tmutils.account.TMUserLoginStateObservable
import com.velvotec.tmutils.account.UserInfo
import java.util.Observer

/**
 * The "my" tab: the account, the messages with their unread counts, the membership, the language,
 * the game mode and the privacy policy, one row each.
 */
class D2SettingFragment : Fragment() {
    companion object {
        /** No debug switches in this build. */
        fun isDebug(): Boolean = false
    }

    private var rows: LinearLayout? = null

    // Signing in here also fetches the privileges, which the home leaves to this tab.
    private val loginObserver = Observer { _, _ ->
        TMUtils.runBlockInMainThread {
            val user = TMAccountDataUtils.getLocalUserInfo()
            if (user != null) {
                // Once the privileges are saved, the rows are built again so the membership row
                // can show the new expiry. The failure callback is null.
                TMAccountDataUtils.requestUserPrivilegesAndSaveToLocal(user, UserInfo.Privilege.Source.Anheihe, {
                    TMUtils.runBlockInMainThread { reloadRows() }
                }, null)
            }
            // Signed out, this sets every count to 0; signed in, it requests the counts. Either
            // way, the count observer then rebuilds the rows again.
            D2MessageDataMrg.shared.tryUpdateMesssageCountIfNeed()
            // Rebuilds at once, so the account row changes without waiting for the network.
            reloadRows()
        }
    }
    /**
     * One instance serves both the count and the region observables, since both only need a
     * rebuild.
     */
    private val refreshObserver = Observer { _, _ -> TMUtils.runBlockInMainThread { reloadRows() } }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Kept in rows so reloadRows can refill it. rows is null while there is no view, and then
        // reloadRows does nothing.
        val list = LinearLayout(inflater.context).apply { orientation = LinearLayout.VERTICAL }
        rows = list
        // The same observer instances must be passed to deleteObserver in onDestroyView, which is
        // why they are fields.
        TMUserLoginStateObservable.shared.addObserver(loginObserver)
        D2MessageDataMrg.shared.messageCountObservable.addObserver(refreshObserver)
        TMRegionManager.shared().addObserver(refreshObserver)
        // The list starts empty; onResume fills it.
        return ScrollView(inflater.context).apply {
            setBackgroundColor(DXUIParameterHelper.shared.backgroundColorNormal.tm_toColor())
            addView(list)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        TMUserLoginStateObservable.shared.deleteObserver(loginObserver)
        D2MessageDataMrg.shared.messageCountObservable.deleteObserver(refreshObserver)
        TMRegionManager.shared().deleteObserver(refreshObserver)
        // Cleared so that a notification arriving later finds no list and skips the rebuild.
        rows = null
    }

    override fun onResume() {
        super.onResume()
        reloadRows()
        // The rows are first drawn with the cached counts; fresh counts arrive through
        // refreshObserver.
        D2MessageDataMrg.shared.tryUpdateMesssageCountIfNeed()
    }

    private fun text(key: String) = TMLocalizedStringManager.shared().localizedString(key)

    private fun reloadRows() {
        val list = rows ?: return
        // All rows are removed and added again, so the order of the calls below is the order on
        // screen.
        list.removeAllViews()
        val user = TMAccountDataUtils.getLocalUserInfo()
        val counts = D2MessageDataMrg.shared.messageCount
        // Appends the count in parentheses only when it is above 0: 3 gives " (3)", while 0 or a
        // missing count gives nothing.
        fun unread(type: D2MessageRequestUtils.MessageType) = (counts[type] ?: 0).let { if (it > 0) " ($it)" else "" }
        if (user == null) {
            addRow(list, text("login")) { DXLoginUtils.launchLoginActivity(requireActivity()) }
        } else {
            // Signed in, the first row shows the nickname (or the tmId when there is none) and
            // opens the profile.
            addRow(list, user.nickName ?: user.tmId) { startActivity(Intent(requireContext(), TMMyProfileActivity::class.java)) }
        }
        // The message rows show even when signed out; openMessages then asks for a sign-in.
        addRow(list, text("commentMessages") + unread(D2MessageRequestUtils.MessageType.Comment)) { openMessages(user, D2MessageActivity.typeComment) }
        addRow(list, text("thumbMessages") + unread(D2MessageRequestUtils.MessageType.Thumb)) { openMessages(user, D2MessageActivity.typeThumb) }
        // The expiry suffix appears only for a Member privilege that is still valid; otherwise the
        // row shows the plain title.
        val member = user?.privileges?.get(UserInfo.Privilege.PrivilegeType.Member)?.takeIf { it.valid() }
        addRow(list, text("membership") + (member?.let { " · " + it.expiredDisplayString() } ?: "")) {
            startActivity(Intent(requireContext(), DXUserUtils.memberProductActivityClass(requireContext())))
        }
        // The language and game mode rows append their current value after a " · " separator.
        addRow(list, text("language") + " · " + TMRegionManager.shared().userLanguage().displayName()) { chooseLanguage() }
        addRow(list, text("gameMode") + " · " + D2VersionUtils.getGameMode().displayName()) { switchGameMode() }
        addRow(list, text("privacyPolicy")) { startActivity(Intent(requireContext(), PolicyActivity::class.java)) }
    }

    private fun addRow(list: LinearLayout, title: String, click: () -> Unit) {
        // Inflated against list so its layout params apply, but not attached; addView below adds
        // it.
        val row = layoutInflater.inflate(R.layout.table_item_text_oneline, list, false)
        row.findViewById<TextView>(R.id.ti_ol_main_title).apply {
            text = title
            setTextColor(DXUIParameterHelper.shared.textColorDark.tm_toColor())
        }
        row.setOnClickListener { click() }
        list.addView(row)
    }

    /**
     * Needs a signed-in user; without one, a login tip shows and nothing opens. type is passed on
     * as the "type" extra.
     */
    private fun openMessages(user: UserInfo?, type: String) {
        if (user == null) {
            DXLoginUtils.showLoginTipDialog(context, null)
            return
        }
        startActivity(Intent(requireContext(), D2MessageActivity::class.java).putExtra("type", type))
    }

    private fun chooseLanguage() {
        // Only these three languages are offered, and the dialog index which maps straight back
        // into this array.
        val languages = arrayOf(TMLanguage.ChineseS, TMLanguage.ChineseT, TMLanguage.EnglishUS)
        AlertDialog.Builder(requireContext(), R.style.TMDialog)
            .setTitle(text("language"))
            .setItems(languages.map { it.displayName() }.toTypedArray()) { _, which ->
                TMRegionManager.shared().setUserLanguage(languages[which])
            }
            .show()
    }

    // As the home page's d4 tool does: store the mode, then start again at the launcher.
    private fun switchGameMode() {
        // Toggles the mode: D2 goes to D4, and anything else goes back to D2.
        val next = if (D2VersionUtils.getGameMode() == D2VersionUtils.GameMode.D2) D2VersionUtils.GameMode.D4 else D2VersionUtils.GameMode.D2
        D2VersionUtils.setGameMode(next)
        // The launcher starts again under the stored mode, and this activity finishes so it does
        // not stay behind it.
        startActivity(Intent(requireContext(), LaunchActivity::class.java))
        // activity may be null once detached; then nothing is finished.
        activity?.finish()
    }
}
