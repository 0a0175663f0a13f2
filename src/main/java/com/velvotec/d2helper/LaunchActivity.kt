/*
 * Routes app start to the home activity that matches the app type, then finishes so the launch
 * screen does not stay on the back stack.
 */
package com.velvotec.d2helper

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.velvotec.d2helper.utils.D2VersionUtils

class LaunchActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val type = D2VersionUtils.appType()
        // This when is used as an expression with no else, so it must cover every VersionType;
        // adding a type breaks compilation until it is routed here.
        val intent = when (type) {
            D2VersionUtils.VersionType.D2Helper -> Intent (this, D2HomeActivity::class.java)
            D2VersionUtils.VersionType.DCore -> Intent (this, DXHomeActivity::class.java)
        }
        startActivity(intent)
        finish ()
    }
}
