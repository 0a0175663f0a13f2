/*
 * Hosts the market record release screen. launch packs an optional type, id, image name and config
 * handle into an Intent. onCreate unpacks them, picks the D2 or D4 release fragment by game mode
 * and places it in the frame layout. Only the config object travels through the global value
 * store; the other extras are plain Intent values.
 */
package com.velvotec.d2helper.mainbusiness.community.view.market

import android.content.Intent
import android.graphics.Color
import android.os.Bundle

import androidx.activity.result.ActivityResultLauncher

import com.velvotec.d2helper.DXUIParameterHelper
import com.velvotec.d2helper.R
import com.velvotec.d2helper.mainbusiness.community.model.market.D2MarketItemMainType
import com.velvotec.d2helper.utils.D2VersionUtils
import com.velvotec.tmuikit.activity.TMBaseActivity
import com.velvotec.tmutils.TMUtils

class D2MarketRecordReleaseActivity : TMBaseActivity() {

    companion object {
        /**
         * Each optional argument is added only when non-null, so onCreate treats a missing extra
         * as null; the result comes back through the given launcher.
         */
        fun launch(
            launcher: ActivityResultLauncher<Intent>,
            context: TMBaseActivity,
            mainType: D2MarketItemMainType? = null,
            id: Int? = null,
            imageName: String? = null,
            config: D2MarketRecordReleaseFragment.Config? = null
        ) {
            val intent = Intent(context, D2MarketRecordReleaseActivity::class.java)
            mainType?.let {
                intent.putExtra("mainType", it.name)
            }
            id?.let {
                intent.putExtra("id", it)
            }
            imageName?.let {
                intent.putExtra("imageName", it)
            }
            // Config goes through addGlobalValue under "market_release", and onCreate reads the
            // returned value back as a string to recover it with getGlobalValue; this happens even
            // when config is null.
            intent.putExtra("config", context.addGlobalValue("market_release", config))
            launcher.launch(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        this.setContentView(R.layout.activity_with_single_fragment)

        this.setNavigationBarBackGroundColor(Color.parseColor(DXUIParameterHelper.shared.homePageBarColor))
        this.setNavigationBarTextColor(Color.parseColor(DXUIParameterHelper.shared.navigationTextColor))

        val leftItem1 = TMNavigationItem(
            TMUtils.getDrawableInAPP(R.drawable.back),
            Color.parseColor(DXUIParameterHelper.shared.navigationItemColor),
            {
                this.finish()
            }
        )
        this.leftNavigationItems = arrayOf(leftItem1)

        var mainType: D2MarketItemMainType? = null
        intent.getStringExtra("mainType")?.let {
            mainType = TMUtils.safeEnumValueOf<D2MarketItemMainType>(it)
        }

        // -1 marks a missing id, so an id of -1 passed to launch also arrives as null.
        val id = intent.getIntExtra("id", -1).let {
            if (it == -1) { null } else { it }
        }

        val imageName: String? = intent.getStringExtra("imageName")
        var config: D2MarketRecordReleaseFragment.Config? = null
        intent.getStringExtra("config")?.let {
            config = TMBaseActivity.getGlobalValue(it) as? D2MarketRecordReleaseFragment.Config
        }

        // Both fragments take the same four arguments; only the game mode decides which one opens.
        val releaseFragment = if (D2VersionUtils.getGameMode() == D2VersionUtils.GameMode.D2) {
            D2MarketRecordReleaseFragment(mainType, id, imageName, config)
        } else {
            D4MarketRecordReleaseFragment(mainType, id, imageName, config)
        }

        // The fragment is set as its own delegate before the transaction commits.
        releaseFragment.setDelegate(releaseFragment)

        val transaction = this.supportFragmentManager.beginTransaction()
        transaction.replace(R.id.frameLayout, releaseFragment)
        transaction.commit()
    }

}
