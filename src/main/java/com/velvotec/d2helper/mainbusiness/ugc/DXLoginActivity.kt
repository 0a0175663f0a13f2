/*
 * Lets a user ask for a verification code by phone or e-mail and then log in, or sign up, with
 * that code or with a password. The send button picks the channel from the typed value. The
 * confirm button passes the value, code and password to TMAccountDataUtils.login. Both buttons
 * report failures as short toasts. The account callbacks may arrive off the main thread, so every
 * UI step is posted through runOnUiThread.
 */
package com.velvotec.d2helper.mainbusiness.ugc

import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import com.velvotec.d2helper.R
import com.velvotec.tmuikit.activity.TMBaseActivity
import com.velvotec.tmuikit.activity.account.TMLoginUIUtil
import com.velvotec.tmutils.account.TMAccountDataUtils

/**
 * Log in or sign up with a phone number or an e-mail address and the code the server sends to it,
 * or log in with the account's password when no code is typed.
 */
class DXLoginActivity : TMBaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dx_login)
        title = "登录"
        val valueText = findViewById<EditText>(R.id.login_value)
        val codeText = findViewById<EditText>(R.id.login_code)
        val passwordText = findViewById<EditText>(R.id.login_password)
        findViewById<Button>(R.id.login_send_code).setOnClickListener {
            val value = valueText.text.toString().trim()
            // Any "@" makes the value an e-mail address, so "a@b" is sent as "email" and "13800"
            // as "phone".
            val type = if (value.contains("@")) "email" else "phone"
            TMAccountDataUtils.requestSendVerificationCode(type, value, {
                runOnUiThread { Toast.makeText(this, "验证码已发送", Toast.LENGTH_SHORT).show() }
            }, { message ->
                runOnUiThread { Toast.makeText(this, message, Toast.LENGTH_SHORT).show() }
            })
        }
        findViewById<Button>(R.id.login_confirm).setOnClickListener {
            // An empty or blank code becomes null. The password is not trimmed, so only an empty
            // field becomes null and spaces stay as typed.
            val code = codeText.text.toString().trim().ifEmpty { null }
            val password = passwordText.text.toString().ifEmpty { null }
            TMAccountDataUtils.login(valueText.text.toString().trim(), code, password, { _, justRegistered ->
                runOnUiThread {
                    // The result is set before any tip shows, so the caller sees RESULT_OK however
                    // the screen then closes.
                    setResult(RESULT_OK)
                    // A new account is advised to set a password; the screen closes with that tip.
                    val tip = if (justRegistered) TMLoginUIUtil.showNeedChangePsdTipIfNeed(this, null) else null
                    if (tip == null) finish() else tip.setOnDismissListener { finish() }
                }
            }, { message ->
                runOnUiThread { Toast.makeText(this, message, Toast.LENGTH_SHORT).show() }
            })
        }
    }
}
