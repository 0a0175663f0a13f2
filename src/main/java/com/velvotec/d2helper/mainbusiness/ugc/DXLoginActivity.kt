package com.velvotec.d2helper.mainbusiness.ugc

import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import com.velvotec.d2helper.R
import com.velvotec.tmuikit.activity.TMBaseActivity
import com.velvotec.tmutils.account.TMAccountDataUtils

/**
 * Log in or sign up with a phone number or an e-mail address and the code the server sends to it.
 */
class DXLoginActivity : TMBaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dx_login)
        title = "登录"
        val valueText = findViewById<EditText>(R.id.login_value)
        val codeText = findViewById<EditText>(R.id.login_code)
        findViewById<Button>(R.id.login_send_code).setOnClickListener {
            val value = valueText.text.toString().trim()
            val type = if (value.contains("@")) "email" else "phone"
            TMAccountDataUtils.requestSendVerificationCode(type, value, {
                runOnUiThread { Toast.makeText(this, "验证码已发送", Toast.LENGTH_SHORT).show() }
            }, { message ->
                runOnUiThread { Toast.makeText(this, message, Toast.LENGTH_SHORT).show() }
            })
        }
        findViewById<Button>(R.id.login_confirm).setOnClickListener {
            TMAccountDataUtils.login(valueText.text.toString().trim(), codeText.text.toString().trim(), null, { _, _ ->
                runOnUiThread {
                    setResult(RESULT_OK)
                    finish()
                }
            }, { message ->
                runOnUiThread { Toast.makeText(this, message, Toast.LENGTH_SHORT).show() }
            })
        }
    }
}
