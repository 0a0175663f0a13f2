/*
 * Hosts a bundled HTML skill planner in a WebView and connects it to native storage, account
 * saves, dialogs and sharing. Arguments stored by newInstance become flags that onPageFinished
 * writes into the page's `data` object. That happens after the D2SFData scripts and the onLoad
 * call have run. The page calls back through a JavaScript object named "d2" to load hero data and
 * to save, list, delete, upload, share and open plans; each reply goes back by evaluating a page
 * function. userInfo is state shared across these calls: it is refreshed in onStart and after the
 * member purchase screen, and every remote action stops or asks for login while it is null.
 */
package com.velvotec.d2helper.mainbusiness.tools.skill

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.JsPromptResult
import android.webkit.JsResult
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import com.velvotec.d2helper.R
import com.velvotec.d2helper.mainbusiness.tools.D2ToolsDataUtils
import com.velvotec.d2helper.mainbusiness.ugc.DXLoginUtils
import com.velvotec.d2helper.utils.DXUserUtils
import com.velvotec.tmuikit.activity.TMBaseActivity
import com.velvotec.tmuikit.fragment.TMCommonInputDialog
import com.velvotec.tmuikit.fragment.TMLoadingDialog
import com.velvotec.tmutils.TMLocalizedStringManager
import com.velvotec.tmutils.TMUtils
import com.velvotec.tmutils.account.TMAccountDataUtils
import com.velvotec.tmutils.account.UserInfo
import com.velvotec.tmutils.extension.tm_safeGet
import com.velvotec.tmutils.extension.tm_safeGetString
import com.velvotec.tmutils.utils.TMJsonUtils
import java.text.SimpleDateFormat
import java.util.Date
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

class D2SkillPlanFragment : Fragment() {

    /**
     * Registered in onCreate and launched by uploadLocal to open the member purchase screen. While
     * it is still null, that launch is skipped.
     */
    internal var buyLauncher: ActivityResultLauncher<Intent>? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The inflated layout must contain the webview and webViewContainer ids that onViewCreated
        // and the public methods look up.
        return inflater.inflate(R.layout.layout_d2_webview, container, false)
    }

    /**
     * Assigns the page's data.enableEditing in the running page and does nothing when the view is
     * not created yet. A call made before the page finishes loading is overwritten by the settings
     * script in onPageFinished, which sets the same flag from arguments.
     */
    fun enableEditSkill(enable: Boolean) {
        val webview = this.view?.findViewById<WebView>(R.id.webview) ?: return
        val script = "data.enableEditing=${if (enable) "true" else "false"};"
        webview.evaluateJavascript(script, null)
    }

    /**
     * evaluateJavascript returns the result serialized as JSON, so a string result arrives wrapped
     * in double quotes, and this method strips them. The callback is never called when the view is
     * missing.
     */
    fun getShowingSkillEncodedStr(callback: ((str: String?) -> (Unit))?) {
        val webview = this.view?.findViewById<WebView>(R.id.webview) ?: return
        webview.evaluateJavascript("getShowingSkillEncodedStr()") { str ->
            var result: String? = str
            if (result != null) {
                // Drops the first and last characters, so "\"abc\"" becomes "abc". Escapes inside
                // the text are left as they are. A single lone quote is passed through unchanged.
                if (result.firstOrNull() == '"' && result.length > 1) {
                    result = result.substring(1, result.length - 1)
                }
                callback?.let { it(result) }
            } else {
                callback?.let { it(null) }
            }
        }
    }

    /**
     * registerForActivityResult must be called before the fragment reaches the started state,
     * which is why it is registered here and not inside the upload handler.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 从会员购买页返回后刷新用户信息
        buyLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            // The result code is not checked. User info is reloaded on every return, so a
            // membership bought on that screen is seen by the next isMember check in uploadLocal.
            userInfo = TMAccountDataUtils.getLocalUserInfo()
        }
    }

    /**
     * The flag getters below read arguments on every access. They fall back to true when the
     * bundle or key is missing, except initialIsRemote, which falls back to false.
     */
    private val enableSetting: Boolean get() = arguments?.getBoolean("enableSetting", true) ?: true

    private val enableHeroSelect: Boolean get() = arguments?.getBoolean("enableHeroSelect", true) ?: true

    private val enableEditing: Boolean get() = arguments?.getBoolean("enableEditing", true) ?: true

    private val enableExtraAdd: Boolean get() = arguments?.getBoolean("enableExtraAdd", true) ?: true

    /**
     * When this is null, onPageFinished calls onLoad with no argument.
     */
    private val initialEncodedStr: String? get() {
        return arguments?.getString("skillInitialEncodeStr")
    }

    private val initialIsRemote: Boolean get() {
        return arguments?.getBoolean("initialIsRemote") ?: false
    }

    /**
     * Checked on the main thread by setNavigationTitle. When it is false, the page cannot change
     * the activity title.
     */
    internal val enableEditTitle: Boolean get() {
        return arguments?.getBoolean("enableEditTitle", true) ?: true
    }

    /**
     * Null means no logged-in user, or the load in onStart has not finished. It is written on the
     * main thread, but the bridge methods read it from the thread the WebView uses for JavaScript
     * interface calls.
     */
    private var userInfo: UserInfo? = null

    override fun onStart() {
        super.onStart()

        // The read runs off the main thread on every start, and only the assignment is posted
        // back. Until it lands, remote actions see the previous value, or null on the first start.
        GlobalScope.launch {
            val info = TMAccountDataUtils.getLocalUserInfo()
            TMUtils.runBlockInMainThread {
                this@D2SkillPlanFragment.userInfo = info
            }
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Both views must exist in the inflated layout: the container is the area that the loading
        // overlay covers.
        val webView = view.findViewById<WebView>(R.id.webview)
        val webViewContainer = view.findViewById<ConstraintLayout>(R.id.webViewContainer)
        webView.webViewClient = object: WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                // Returning false lets the WebView load every navigation itself instead of handing
                // it to another app.
                return false
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)

                // Wraps the initial string in single quotes as it is, so "abc" gives
                // onLoad('abc'); and no string gives onLoad();.
                val initialDataStr = initialEncodedStr?.let { "'$it'" } ?: ""

                val onLoad = "onLoad($initialDataStr);"
                // Each argument flag becomes a JavaScript boolean assignment; for example,
                // newInstance(enableEditing = false) yields data.enableEditing=false;.
                val setting = """
                    data.enableSetting=${if (enableSetting) "true" else "false"};
                    data.enableHeroSelect=${if (enableHeroSelect) "true" else "false"};
                    data.enableEditing=${if (enableEditing) "true" else "false"};
                    data.enableExtraAdd=${if (enableExtraAdd) "true" else "false"};
                    data.isRemote=${if (initialIsRemote) "true" else "false"};
                """.trimIndent()

                view?.let { webview ->
                    val d2sfDataInjectionScript = D2SFData.uiData + D2SFData.mainScript + onLoad
                    webview.evaluateJavascript(d2sfDataInjectionScript) {
                        // Runs only in the injection's completion callback, so the flags are
                        // applied after onLoad has been evaluated.
                        webview.evaluateJavascript(setting, null)
                        GlobalScope.launch {
                            // The loading overlay shown in onViewCreated is hidden one second
                            // after injection. If the activity is gone by then, the cast yields
                            // null and nothing happens.
                            delay(1000)
                            TMUtils.runBlockInMainThread {
                                (activity as? TMBaseActivity)?.showLoadingView(false, null, webViewContainer)
                            }
                        }
                    }
                }
            }
        }

        webView.webChromeClient = object: WebChromeClient() {
            override fun onJsAlert(
                view: WebView?,
                url: String?,
                message: String?,
                result: JsResult?
            ): Boolean {
                // Every page alert shows the same fixed toast ("prerequisite skill not yet
                // unlocked") and ignores the message text.
                TMUtils.runBlockInMainThread {
                    Toast.makeText(context, "前置技能尚未解锁", Toast.LENGTH_SHORT).show()
                }
                // Confirming at once lets the page's alert() return. Returning true tells the
                // WebView that the dialog has been handled.
                result?.confirm()
                return true
            }

            override fun onJsConfirm(
                view: WebView?,
                url: String?,
                message: String?,
                result: JsResult?
            ): Boolean {
                // The page's confirm() waits until the JsResult is settled. Every way out of the
                // dialog settles it: OK confirms, while Cancel and dismissing with back or an
                // outside tap both cancel.
                val builder = AlertDialog.Builder(context, R.style.TMDialog)
                builder.setTitle("")
                builder.setMessage(message)
                builder.setPositiveButton("确定") { _,_ ->
                    result?.confirm()
                }
                builder.setNegativeButton("取消") { _,_ ->
                    result?.cancel()
                }
                builder.setOnCancelListener {
                    result?.cancel()
                }
                builder.create().show()
                return true
            }

            override fun onJsPrompt(
                view: WebView?,
                url: String?,
                message: String?,
                defaultValue: String?,
                result: JsPromptResult?
            ): Boolean {
                // Shows a native input dialog in place of prompt() and prefills the page's default
                // value.
                val context = this@D2SkillPlanFragment.context ?: return true
                val dialog = TMCommonInputDialog(context)
                dialog.editTextView.setText(defaultValue ?: "")
                dialog.builder.setTitle(message ?: "")
                // The edited text becomes the return value of the page's prompt(). The cancel
                // paths make prompt() return null.
                dialog.builder.setPositiveButton("确定") { _, _ ->
                    result?.confirm(dialog.editTextView.text.toString())
                }
                dialog.builder.setNegativeButton("取消") { _, _ ->
                    result?.cancel()
                }
                dialog.builder.setOnCancelListener {
                    result?.cancel()
                }
                dialog.builder.create().show()
                return true
            }
        }

        val settings = webView.settings
        // JavaScript must be on for the planner page, for the injected scripts and for calls
        // through the "d2" bridge.
        settings.javaScriptEnabled = true
        settings.blockNetworkImage = false
        (activity as? TMBaseActivity)?.showLoadingView(true, resources.getDrawable(R.drawable.loading_background), webViewContainer)

        // Exposed to the page as window.d2. Only methods marked @JavascriptInterface can be called
        // from JavaScript, so loadRemoteSavesIfNeeded is reachable only from Kotlin. The calls
        // arrive off the main thread, which is why work on views is posted with
        // runBlockInMainThread.
        webView.addJavascriptInterface(object {
            @JavascriptInterface
            fun loadHero(slug: String) {
                // Evaluates the hero script that D2SFData.subData returns for the slug, then calls
                // loadHeroDone() so the page knows the data is in place.
                D2SFData.subData(slug) { str ->
                    TMUtils.runBlockInMainThread {
                        webView.evaluateJavascript(str) {
                            webView.evaluateJavascript("loadHeroDone();", null)
                        }
                    }
                }
            }

            @JavascriptInterface
            fun setNavigationTitle(title: String) {
                TMUtils.runBlockInMainThread {
                    if (this@D2SkillPlanFragment.enableEditTitle) {
                        (activity as? TMBaseActivity)?.setTitle(title)
                    }
                }
            }

            @JavascriptInterface
            // id dataStr必传；isRemote cb可选
            fun saveToLocal(str: String?) {
                TMUtils.runBlockInMainThread {
                    if (str == null) { return@runBlockInMainThread }
                    val json = TMJsonUtils.safeBuildJsonObject(str) ?: return@runBlockInMainThread
                    val id = json.tm_safeGet("id") as? String ?: return@runBlockInMainThread
                    val dataStr = json.tm_safeGet("dataStr") as? String ?: return@runBlockInMainThread
                    val isRemote = json.optBoolean("isRemote", false)
                    val cb = json.tm_safeGetString("cb")

                    if (isRemote) {

                        val userInfo = this@D2SkillPlanFragment.userInfo
                        if (userInfo == null) {
                            Toast.makeText(context, "登录失效，请重新登录", Toast.LENGTH_SHORT).show()
                            return@runBlockInMainThread
                        }

                        // dataStr must itself be a JSON object string, because the plan's name and
                        // hero index are read from it.
                        val dataJson = JSONObject(dataStr)
                        val name = dataJson.tm_safeGetString("name")
                        if (name == null) {
                            Toast.makeText(context, "数据异常，请稍后重试", Toast.LENGTH_SHORT).show()
                            return@runBlockInMainThread
                        }
                        // optInt returns 0 when heroIndex is absent or not numeric.
                        val heroIndex = dataJson.optInt("heroIndex")

                        // The loading dialog is dismissed in both the success and failure
                        // callbacks.
                        TMLoadingDialog.show(this@D2SkillPlanFragment, "loading_save_remote")
                        TMAccountDataUtils.requestUploadUserSave(
                            TMAccountDataUtils.DomainType.D2,
                            userInfo, id,
                            TMAccountDataUtils.UserSaveType.Skill, name,
                            heroIndex, dataStr,
                            {
                                TMUtils.runBlockInMainThread {
                                    TMLoadingDialog.dismiss()
                                    Toast.makeText(context, "云端保存成功", Toast.LENGTH_SHORT).show()
                                    // Notifies observers of D2SFData.skillDataChangedObservable
                                    // that the saved skill data has changed.
                                    D2SFData.skillDataChangedObservable.post()
                                    cb?.let {
                                        // Hands the callback name from the request back to the
                                        // page, which runs it through runCb.
                                        webView?.evaluateJavascript("runCb('${it}')", null)
                                    }
                                }
                            },
                            {
                                TMUtils.runBlockInMainThread {
                                    TMLoadingDialog.dismiss()
                                    // A null error message falls back to the localized
                                    // networkError2 text.
                                    Toast.makeText(context, it ?: TMLocalizedStringManager.shared().localizedString("networkError2"), Toast.LENGTH_SHORT).show()
                                }
                            }
                        )
                    } else {
                        // A local save shows no toast; the page learns of success only through cb,
                        // and only when cb was given.
                        D2SkillPlanDataUtil.saveSkillPlan(id, dataStr) {
                            cb?.let {
                                webView?.evaluateJavascript("runCb('${it}')", null)
                            }
                        }
                    }
                }
            }

            @JavascriptInterface
            fun loadLocal() {
                // Local saves are sent first and remote saves after them. JSONObject.quote turns
                // each list into a JavaScript string literal, so [{"id":"a"}] is passed as
                // "[{\"id\":\"a\"}]".
                D2SkillPlanDataUtil.getAllSkillPlans { str ->
                    val setLocalSavesScript = "setLocalSaves(${JSONObject.quote(str)})"
                    webView?.evaluateJavascript(setLocalSavesScript, null)

                    loadRemoteSavesIfNeeded {
                        // With no user or a failed request, setRemoteSaves is not called and the
                        // page keeps its previous remote list.
                        if (it == null) { return@loadRemoteSavesIfNeeded }
                        val setRemoteSavesScript = "setRemoteSaves(${JSONObject.quote(it)})"
                        webView?.evaluateJavascript(setRemoteSavesScript, null)
                    }
                }
            }

            // Builds a summary list of remote saves. complete is always invoked on the main
            // thread, with null when there is no user or the request fails.
            fun loadRemoteSavesIfNeeded(complete: ((str: String?) -> Unit)?) {

                val userInfo = this@D2SkillPlanFragment.userInfo ?: run {
                    TMUtils.runBlockInMainThread { complete?.invoke(null) }
                    return
                }

                TMAccountDataUtils.requestUserSaveList(
                    TMAccountDataUtils.DomainType.D2,
                    userInfo,
                    TMAccountDataUtils.UserSaveType.Skill,
                    { saves ->
                        val jsonArray = JSONArray("[]")
                        for (save in saves) {
                            // updateTime is treated as seconds and multiplied by 1000 for Date. It
                            // is formatted in the device's default zone and stored under the key
                            // createTime.
                            val createTimeStr = SimpleDateFormat("yyyy/MM/dd HH:mm").format(Date(save.updateTime * 1000))
                            val hero = JSONObject("{}").apply {
                                put("name", save.name)
                                // The hero index is sent as text, so 3 becomes "3".
                                put("heroIndex", save.heroIndex.toString())
                                put("createTime", createTimeStr)
                                put("id", save.id)
                            }
                            jsonArray.put(hero)
                        }
                        val resultStr = jsonArray.toString()
                        TMUtils.runBlockInMainThread {
                            complete?.invoke(resultStr)
                        }
                    },
                    {
                        TMUtils.runBlockInMainThread { complete?.invoke(null) }
                    }
                )
            }

            @JavascriptInterface
            fun deleteLocal(str: String?) {
                // After the local delete, loadLocal refreshes both lists.
                val id = str ?: return
                D2SkillPlanDataUtil.deleteSkillPlan(id) {
                    loadLocal()
                }
            }

            @JavascriptInterface
            fun deleteRemote(str: String?) {
                val id = str ?: return
                // Without a user the call returns with no message.
                val userInfo = this@D2SkillPlanFragment.userInfo ?: return
                TMAccountDataUtils.requestDeleteUserSave(TMAccountDataUtils.DomainType.D2, userInfo, id, TMAccountDataUtils.UserSaveType.Skill,
                    {
                        TMUtils.runBlockInMainThread {
                            // On success both lists are reloaded, and observers are notified as
                            // after a save.
                            loadLocal()
                            Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show()
                            D2SFData.skillDataChangedObservable.post()
                        }
                    },
                    {
                        TMUtils.runBlockInMainThread {
                            Toast.makeText(context, it ?: TMLocalizedStringManager.shared().localizedString("networkError2"), Toast.LENGTH_SHORT).show()
                        }
                    }
                )
            }
            @JavascriptInterface
            fun uploadLocal(str: String?) {
                // Moves a local plan to the account. It needs a login and a membership, uploads
                // the stored plan, then deletes the local copy and tells the page
                // setDidUpload(id).
                val id = str ?: return

                val userInfo = this@D2SkillPlanFragment.userInfo ?: run {
                    TMUtils.runBlockInMainThread {
                        // With no user, a login prompt is shown and nothing else happens.
                        DXLoginUtils.showLoginTipDialog(requireContext(), null)
                    }
                    return
                }

                if (!DXUserUtils.isMember(userInfo)) {
                    TMUtils.runBlockInMainThread {
                        val context = this@D2SkillPlanFragment.context ?: return@runBlockInMainThread
                        // Non-members are sent to the purchase screen. Its result refreshes
                        // userInfo, so a second tap can proceed.
                        val intent = Intent(context, DXUserUtils.memberProductActivityClass(context))
                        buyLauncher?.launch(intent)
                    }
                    return
                }

                TMUtils.runBlockInMainThread { TMLoadingDialog.show(this@D2SkillPlanFragment, "loading-upload") }
                // Reads the stored plan under the "skill" type; every failure before the upload
                // dismisses the loading dialog shown just above.
                D2ToolsDataUtils.getLocalUserDataEntity("skill", id) {entity ->
                    val dataStr = entity?.dataStr
                    if (dataStr == null) {
                        TMLoadingDialog.dismiss()
                        Toast.makeText(context, "选择的技能不存在", Toast.LENGTH_SHORT).show()
                        return@getLocalUserDataEntity
                    }
                    val dataJson = JSONObject(dataStr)
                    //id和dataStr是必定存在的
                    val name = dataJson.tm_safeGetString("name") ?: run {
                        TMLoadingDialog.dismiss()
                        Toast.makeText(context, "选择的技能不存在", Toast.LENGTH_SHORT).show()
                        return@getLocalUserDataEntity
                    }
                    val heroIndex = dataJson.optInt("heroIndex")
                    TMAccountDataUtils.requestUploadUserSave(
                        TMAccountDataUtils.DomainType.D2,
                        userInfo, id,
                        TMAccountDataUtils.UserSaveType.Skill, name,
                        heroIndex, dataStr,
                        {

                            // The local copy is removed only after the upload succeeds, so a
                            // failed upload leaves it in place.
                            D2SkillPlanDataUtil.deleteSkillPlan(id) {
                                loadLocal()
                                TMLoadingDialog.dismiss()
                                Toast.makeText(context, "上传成功", Toast.LENGTH_SHORT).show()
                                webView?.evaluateJavascript("setDidUpload('${id}')", null)
                            }
                        },
                        {
                            TMUtils.runBlockInMainThread {
                                TMLoadingDialog.dismiss()
                                Toast.makeText(context, it ?: TMLocalizedStringManager.shared().localizedString("networkError2"), Toast.LENGTH_SHORT).show()
                            }
                        }
                    )
                }
            }

            @JavascriptInterface
            fun share(str: String?) {
                val text = str ?: return
                TMUtils.runBlockInMainThread {
                    // Sends the text through the system share chooser as plain text.
                    val intent = Intent(Intent.ACTION_SEND).apply {
                        type = "text/plain"
                        putExtra(Intent.EXTRA_TEXT, text)
                    }
                    startActivity(Intent.createChooser(intent, null))
                }
            }

            @JavascriptInterface
            fun openRemote(str: String?) {
                // Returns silently when no user is logged in or no id is given.
                val userInfo = this@D2SkillPlanFragment.userInfo ?: return
                if (str == null) return
                TMUtils.runBlockInMainThread { TMLoadingDialog.show(this@D2SkillPlanFragment, "load_user_save") }
                TMAccountDataUtils.requestUserSave(
                    TMAccountDataUtils.DomainType.D2,
                    userInfo, str,
                    TMAccountDataUtils.UserSaveType.Skill,
                    {
                        TMLoadingDialog.dismiss()
                        // The plan is read from the "string" field of the response; if that field
                        // is missing, the call stops after the loading dialog closes.
                        val resultStr = it.tm_safeGetString("string") ?: return@requestUserSave
                        TMUtils.runBlockInMainThread {
                            // Loads the plan into the page, hides the local list and marks the
                            // plan as remote, matching what initialIsRemote sets at start.
                            webView?.evaluateJavascript("loadRemoteDataStr(${JSONObject.quote(resultStr)}); data.showLocalList = false;data.isRemote = true;", null)
                        }
                    },
                    {
                        TMUtils.runBlockInMainThread {
                            TMLoadingDialog.dismiss()
                            Toast.makeText(context, it ?: TMLocalizedStringManager.shared().localizedString("networkError2"), Toast.LENGTH_SHORT).show()
                        }
                    }
                )
            }
        }, "d2")

        // Loaded last, so the clients and the "d2" bridge are registered before the page runs any
        // script.
        webView.loadUrl("file:///android_asset/skill/index.html")
    }


    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         */
        fun newInstance(
            enableSetting: Boolean = true,
            enableHeroSelect: Boolean = true,
            enableEditing: Boolean = true,
            enableExtraAdd: Boolean = true,
            skillInitialEncodeStr: String? = null,
            initialIsRemote: Boolean = false,
            enableEditTitle: Boolean = true
        ) = D2SkillPlanFragment().apply {
            // Stored in arguments so the flags survive fragment recreation. The keys must match
            // the getters above; a null skillInitialEncodeStr reads back as null, which gives
            // onLoad().
            arguments = Bundle().apply {
                putBoolean("enableSetting", enableSetting)
                putBoolean("enableHeroSelect", enableHeroSelect)
                putBoolean("enableEditing", enableEditing)
                putBoolean("enableExtraAdd", enableExtraAdd)
                putString("skillInitialEncodeStr", skillInitialEncodeStr)
                putBoolean("initialIsRemote", initialIsRemote)
                putBoolean("enableEditTitle", enableEditTitle)
            }
        }
    }
}
