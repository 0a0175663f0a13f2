/*
 * Shows the user's profile as a bundled web page inside a WebView and connects it to native
 * account code. onCreate sets up the navigation bar, the WebView clients and a JavaScript bridge,
 * then loads the page. When loading finishes, the stored user info is read and injected into the
 * page's data object; without it the screen closes. The bridge lets the page show toasts, submit
 * profile edits, open account deletion and confirm logout. onStart closes the screen on later
 * returns if the local user info has gone.
 */
package com.velvotec.tmuikit.activity.account

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.webkit.JavascriptInterface
import android.webkit.JsResult
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import com.velvotec.tmuikit.R
import com.velvotec.tmuikit.activity.TMBaseActivity
import com.velvotec.tmuikit.util.tm_callCB
import com.velvotec.tmuikit.util.TMUIUtils
import com.velvotec.tmutils.TMUtils
import com.velvotec.tmutils.account.TMAccountDataUtils
import com.velvotec.tmutils.account.UserInfo
import com.velvotec.tmutils.extension.tm_safeGet
import com.velvotec.tmutils.extension.tm_safeGetString
import com.velvotec.tmutils.utils.TMJsonUtils
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject

class TMMyProfileActivity : TMBaseActivity() {

    /**
     * Filled in the background by onCreate and read by updateRemoteUserInfo; it stays null until
     * that load completes.
     */
    var userInfo: UserInfo? = null
    /**
     * Lets onStart skip its login check on the first start, which comes straight after onCreate.
     */
    private var firstStart = true

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.webview_page)

        // Reads the stored user info off the main thread and assigns the field on the main thread.
        GlobalScope.launch {
            val localUserInfo = TMAccountDataUtils.getLocalUserInfo()
            TMUtils.runBlockInMainThread {
                userInfo = localUserInfo
            }
        }

        setNavigationBarBackGroundColor(Color.parseColor("#11110F"))
        setNavigationBarTextColor(Color.parseColor("#F3E6D0"))
        title =  "个人信息"
        leftNavigationItems = (arrayOf(TMNavigationItem(resources.getDrawable(R.drawable.back), Color.parseColor("#F3E6D0"), {
            finish()
        })))

        val webView = findViewById<WebView>(R.id.webview)
        val webViewContainer  = findViewById<ConstraintLayout>(R.id.webViewContainer)

        webView.webViewClient = object :WebViewClient() {
            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?
            ): Boolean {
                // Returning false lets the WebView load every navigation itself instead of handing
                // it to the app.
                return false
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)

                // Reads the user info again after each page load; with none stored, a toast is
                // shown and the screen closes instead of injecting data.
                GlobalScope.launch {
                    val localUserInfo = TMAccountDataUtils.getLocalUserInfo()
                    if (localUserInfo == null) {
                        TMUtils.runBlockInMainThread {
                            Toast.makeText(this@TMMyProfileActivity, "登录失效，请重新登录", Toast.LENGTH_SHORT).show()
                            finish()
                        }
                    } else  {
                        TMUtils.runBlockInMainThread {
                            // Pass the JSON as a properly escaped JS string literal
                            webView.evaluateJavascript("data.userInfo = JSON.parse(${JSONObject.quote(localUserInfo.rawJsonString)});", null)
                        }
                    }
                }

                // Runs right after the coroutine is launched, so the loading view can be hidden
                // before the user info is injected.
                showLoadingView(false, null, webViewContainer)
            }
        }


        webView.webChromeClient = object : WebChromeClient() {
            // Turns page alerts into toasts; confirming the result lets the page's alert call
            // return instead of waiting for a dialog.
            override fun onJsAlert(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean {
                Toast.makeText(
                    baseContext,
                    message ?: "",
                    Toast.LENGTH_SHORT
                ).show()
                result?.confirm()
                return true
            }
        }

        webView.settings.javaScriptEnabled = true
        webView.settings.blockNetworkImage = false

        // Covers the WebView container with a loading view until onPageFinished hides it.
        showLoadingView(true, resources.getDrawable(R.drawable.loading_background), webViewContainer)

        // Bridge exposed to the profile page as window.oak
        webView.addJavascriptInterface(object {

            @JavascriptInterface
            fun showToast(text: String?) {
                // A null message from the page is ignored.
                if (text == null) return
                TMUtils.runBlockInMainThread {
                    Toast.makeText(
                        this@TMMyProfileActivity,
                        text,
                        Toast.LENGTH_SHORT
                    )
                        .show()
                }
            }

            @JavascriptInterface
            fun updateRemoteUserInfo(str: String) {
                // Takes a single read of the field, so the null check and the request use the same
                // value.
                val info = userInfo
                if (info == null) {
                    TMUtils.runBlockInMainThread {
                        Toast.makeText(
                            this@TMMyProfileActivity,
                            "登录失效，请重新登录",
                            Toast.LENGTH_SHORT
                        )
                            .show()
                    }
                    return
                }

                val jsonObj = TMJsonUtils.safeBuildJsonObject(str)
                // The page sends a JSON string with a callback name in cb and a JSON-encoded
                // string in data; a missing cb becomes an empty string.
                val cb = jsonObj?.tm_safeGet("cb") as? String ?: ""
                val datainfoStr = jsonObj?.tm_safeGet("data") as? String ?: ""
                // If data is missing or is not valid JSON, the call ends here and the page's
                // callback is never called.
                val datainfoJson = TMJsonUtils.safeBuildJsonObject(datainfoStr) ?: return

                TMAccountDataUtils.requestUpdateRemoteUserInfo(
                    nickName = datainfoJson.tm_safeGetString("nickName"),
                    avatarId = datainfoJson.tm_safeGetString("avatarId"),
                    passwordRaw = datainfoJson.tm_safeGetString("passwordRaw"),
                    battletag = datainfoJson.tm_safeGetString("battletag"),
                    battlenetRegion = datainfoJson.tm_safeGetString("battlenetRegion"),
                    userInfo = info,
                    success = {
                        TMAccountDataUtils.requestUserInfoAndUpdateLocal(info, null)
                        webView.tm_callCB(cb, "0")
                    },
                    fail = { msg, code ->
                        val message = msg ?: "网络开小差，请稍后重试"

                        if (code == TMAccountDataUtils.ErrorCode.TokenError.value) {
                            // For a token error, the stored login is cleared and the screen closes
                            // with the error message, and the callback is not called.
                            TMAccountDataUtils.deleteUserInfoLocal()
                            TMUtils.runBlockInMainThread {
                                finish()
                                Toast.makeText(
                                    this@TMMyProfileActivity,
                                    message,
                                    Toast.LENGTH_SHORT
                                )
                                    .show()
                            }
                        } else  {
                            // Any other failure reports "1" to the page callback, while success
                            // reports "0" after refreshing the local user info.
                            webView.tm_callCB(cb, "1")
                        }
                    })
            }

            @JavascriptInterface
            fun onDeleteAccountClick() {
                // Bridge methods are not called on the main thread, so UI work such as starting an
                // activity is posted there.
                TMUtils.runBlockInMainThread {
                    startActivity(Intent(this@TMMyProfileActivity, TMAccountDeleteActivity::class.java))
                }
            }

            @JavascriptInterface
            fun onLogoutClick() {
                TMUtils.runBlockInMainThread {
                    AlertDialog.Builder(
                        this@TMMyProfileActivity,
                        R.style.TMDialog
                    ).apply {
                        setTitle("")
                        setMessage("是否确认退出登录？")
                        // Confirming clears the stored login and closes the screen; onStart of the
                        // screen shown next can then see that no user is logged in.
                        setPositiveButton("确定") { _, _ ->
                            TMAccountDataUtils.deleteUserInfoLocal()
                            finish()
                        }
                        setNegativeButton("取消") { _, _ ->
                        }
                        setOnCancelListener {
                        }
                    }.run {
                        val dialog = this.create()
                        dialog.show()
                        val window = dialog.window
                        val lp = window?.attributes
                        // Sets the dialog to 80% of the window width, for example 864 px on a 1080
                        // px window; this only takes effect after show().
                        lp?.width = (0.80 * TMUIUtils.windowWidth())
                            .toInt()
                        if (window != null && lp != null) {
                            window.attributes = lp
                        }
                    }
                }
            }

        }, "oak")
        // Loads the bundled profile page, whose script calls the bridge registered above.
        webView.loadUrl("file:///android_asset/myProfile/index.html")
    }

    override fun onStart() {
        super.onStart()

        // Later starts, for example returning from account deletion, close the screen if no local
        // user info remains.
        if (firstStart) {
            firstStart = false
        } else {
            if (TMAccountDataUtils.getLocalUserInfo() == null) {
                finish()
            }
        }
    }
}
