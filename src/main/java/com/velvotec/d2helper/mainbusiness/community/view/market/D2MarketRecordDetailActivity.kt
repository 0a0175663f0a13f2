/*
 * Shows one market listing passed in through the intent extra "record" and, when a user is logged
 * in, the profile of the user who published it. onCreate inflates the layout, reads the record and
 * calls reloadRecord once to fill the item, price, room and flag views. Each onResume then calls
 * reloadUserInfo, which loads the local user asynchronously and, if there is one, requests the
 * publisher's profile for record.tmId to fill the avatar, nickname and tag views. The two methods
 * share marketRecord, which must be set before either runs, and userInfo, which decides what the
 * login view does when tapped.
 */
package com.velvotec.d2helper.mainbusiness.community.view.market

import android.app.AlertDialog
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.velvotec.d2helper.DXUIParameterHelper
import com.velvotec.d2helper.R
import com.velvotec.d2helper.mainbusiness.community.model.market.D2MarketCurrencyType
import com.velvotec.d2helper.mainbusiness.community.model.market.D2MarketItemMainType
import com.velvotec.d2helper.mainbusiness.community.model.market.D2MarketItemSubType
import com.velvotec.d2helper.mainbusiness.community.model.market.D2MarketRecord
import com.velvotec.d2helper.mainbusiness.ugc.DXLoginUtils
import com.velvotec.d2helper.tm_toColor
import com.velvotec.tmuikit.activity.TMBaseActivity
import com.velvotec.tmuikit.fragment.TMImagePreviewDialog
import com.velvotec.tmutils.TMLocalizedStringManager
import com.velvotec.tmutils.TMUtils
import com.velvotec.tmutils.account.TMAccountDataUtils
import com.velvotec.tmutils.account.UserInfo
import com.velvotec.tmutils.extension.tm_safeGetString
import com.velvotec.tmutils.utils.TMJsonUtils

import org.json.JSONObject

class D2MarketRecordDetailActivity: TMBaseActivity()
{
    /**
     * Set only in onCreate; when it is null both reload methods return at once and the views keep
     * their layout defaults.
     */
    private var marketRecord:D2MarketRecord? = null
    /**
     * Written by the reloadUserInfo callback; the login view's click listener reads it at click
     * time, so taps follow the latest login state.
     */
    private var userInfo:UserInfo? = null

    /**
     * Each findViewById ending in "?: return" ends the whole method when that view is missing, so
     * every later section is left unfilled as well.
     */
    private fun reloadRecord()
    {
        val record = this.marketRecord ?: return

        // navigation
        setNavigationBarBackGroundColor(DXUIParameterHelper.shared.homePageBarColor.tm_toColor())
        setNavigationBarTextColor(Color.parseColor(DXUIParameterHelper.shared.navigationTextColor))
        setTitle("物品详情")
        leftNavigationItems = (arrayOf(
            TMNavigationItem(ResourcesCompat.getDrawable(resources, R.drawable.back, null),
                Color.parseColor(DXUIParameterHelper.shared.navigationItemColor), {
                finish()
            })
        ))

        // 背景
        val layout = findViewById<ConstraintLayout>(R.id.market_detail_container) ?: return
        // A card-colored fill with 25px rounded corners, replacing whatever background the
        // container had in the layout.
        val drawable = android.graphics.drawable.GradientDrawable()
        drawable.setColor(Color.parseColor(DXUIParameterHelper.shared.backgroundColorCard))
        val radius = 25.0f
        drawable.cornerRadius = radius
        layout.background = drawable

        // image
        val imageView = findViewById<ImageView>(R.id.market_detail_image) ?: return
        val imageUrl = record.imageUrl
        // With no image URL nothing is loaded and no preview listener is attached, so the image
        // view keeps its layout content.
        if (imageUrl != null) {
            val requestOption = RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
            Glide.with(this)
                .load(imageUrl)
                .apply(requestOption)
                .into(imageView)

            imageView.setOnClickListener {
                TMImagePreviewDialog.show(this, imageUrl, null)
            }
        }

        // name

        val hasName = record.name.isNotEmpty()
        // hasName uses isNotEmpty but isSpecialName uses isNotBlank, so a name of "  " is chosen
        // over desc and then hidden because it is blank.
        val hasDesc = record.desc != null && record.desc!!.isNotBlank()
        // With an empty name the description stands in, so that text then appears in both the name
        // view and the desc view.
        var name = if (hasName) { record.name } else { record.desc ?: "" }
        val isSpecialName = name.isNotBlank()

        // type
        var nameTextView = findViewById<TextView>(R.id.market_detail_type) ?: return
        // Finds the main type by rawValue; an unmatched value is labeled as Other but keeps a null
        // enum, so the color below falls back to white.
        val mainTypeEnum = D2MarketItemMainType.values().firstOrNull {
            it.rawValue == record.mainType
        }
        val mainType = mainTypeEnum ?: D2MarketItemMainType.Other
        var type = mainType.localizedString() + " "
        val subType = record.subType ?: ""
        // A missing or unmatched subtype adds nothing, leaving only the main type label followed
        // by a trailing space.
        val subTypeEnum = D2MarketItemSubType.values().firstOrNull {
            it.rawValue == subType
        }
        type += subTypeEnum?.localizedString() ?: ""
        nameTextView.text = type

        nameTextView = findViewById(R.id.market_detail_name) ?: return
        if (isSpecialName) {
            nameTextView.text = name
            nameTextView.visibility = View.VISIBLE
        } else {
            nameTextView.visibility = View.GONE
        }
        // unknown main types are shown in white
        nameTextView.setTextColor(mainTypeEnum?.color() ?: Color.WHITE)

        // desc
        nameTextView = findViewById(R.id.market_detail_desc) ?: return
        if (hasDesc) {
            nameTextView.text = record.desc
            nameTextView.visibility = View.VISIBLE
        } else {
            nameTextView.visibility = View.GONE
        }

        // price
        nameTextView = findViewById(R.id.market_detail_price) ?: return

        // valueOf matches the exact enum name and throws for anything else; the catch turns that
        // into null, which leaves the price text empty.
        val priceTypeEnum = try { D2MarketCurrencyType.valueOf(record.priceType) } catch (e: Exception) { null }
        var price = ""
        if (priceTypeEnum != null) {
            // RUNE and GEM show the record's own currency name, GOLD a localized label; with
            // priceTypeName null and priceCount 3 the text is " × 3".
            price = when (priceTypeEnum) {
                D2MarketCurrencyType.RUNE -> {
                    (record.priceTypeName ?: "") + " × " + record.priceCount
                }
                D2MarketCurrencyType.GEM -> {
                    (record.priceTypeName ?: "") + " × " + record.priceCount
                }
                D2MarketCurrencyType.GOLD -> {
                    D2MarketCurrencyType.GOLD.localizedString() + " × " + record.priceCount
                }
            }
        }
        nameTextView.text = price

        // user info
        val userNickName = findViewById<TextView>(R.id.market_detail_user) ?: return
        // Logged-out placeholder; reloadUserInfo sets the same values again when no local user
        // exists.
        userNickName.text = "登录后查看发布者信息"

        val userTag = findViewById<TextView>(R.id.market_detail_tag) ?: return
        userTag.text = "......"
        userTag.setTextColor(Color.GRAY)

        val customView = findViewById<ImageView>(R.id.market_detail_ava) ?: return
        customView.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.tab_my_home, null))

        // room info
        val roomName = findViewById<TextView>(R.id.market_detail_room) ?: return
        val roomPsw = findViewById<TextView>(R.id.market_detail_psw) ?: return
        // roomInfo is a JSON string read for the keys "name" and "psd"; a null string becomes
        // "{}", and a missing key leaves that view's existing text.
        val roomInfo = TMJsonUtils.safeBuildJsonObject(record.roomInfo ?: "{}")
        val roomNameStr = roomInfo?.tm_safeGetString("name")
        val roomPswStr = roomInfo?.tm_safeGetString("psd")
        if (roomNameStr != null) {
            roomName.text = roomNameStr
        }
        if (roomPswStr != null) {
            roomPsw.text = roomPswStr
        }

        // platform
        nameTextView = findViewById(R.id.market_detail_platform) ?: return
        nameTextView.text = record.platform

        // seasonal
        nameTextView = findViewById(R.id.market_detail_seasonal) ?: return
        // The seasonal and hardcore flags use the same yes/no texts and the same pair of colors.
        if (record.seasonal) {
            nameTextView.setTextColor(Color.parseColor("#7FFF00"))
            nameTextView.text = "是"
        } else {
            nameTextView.setTextColor(Color.parseColor("#AE4336"))
            nameTextView.text = "否"
        }

        // hardcore
        nameTextView = findViewById(R.id.market_detail_hardcore) ?: return
        if (record.hardcore) {
            nameTextView.setTextColor(Color.parseColor("#7FFF00"))
            nameTextView.text = "是"
        } else {
            nameTextView.setTextColor(Color.parseColor("#AE4336"))
            nameTextView.text = "否"
        }

        // login
        nameTextView = findViewById(R.id.market_detail_login) ?: return
        // On the first pass this is always the login label, because onResume, which sets userInfo,
        // runs only after onCreate.
        if (userInfo == null) { nameTextView.text = "登录" } else { nameTextView.text = "提示" }
        // A logged-out tap opens the login screen; a logged-in tap shows a dialog with no action
        // beyond closing.
        nameTextView.setOnClickListener {
            if (userInfo == null) {
                DXLoginUtils.launchLoginActivity(this)
            } else {
                val builder = AlertDialog.Builder(this, R.style.TMDialog)
                builder.setTitle("提示")
                builder.setMessage("可通过战网和房间名等信息，在游戏内进行交换")
                builder.setPositiveButton("知道了") { _, _ -> }
                builder.create().show()
            }
        }
    }

    /**
     * Runs on every onResume, so coming back from the login screen refreshes the publisher
     * section.
     */
    private fun reloadUserInfo()
    {
        val record = this.marketRecord ?: return

        // The views are looked up inside the callback; if any is missing, only this callback
        // returns and the stored userInfo is kept.
        TMAccountDataUtils.getLocalUserInfoAsync { userInfo ->
            this@D2MarketRecordDetailActivity.userInfo = userInfo

            val nameTextView = findViewById<TextView>(R.id.market_detail_user) ?: return@getLocalUserInfoAsync
            val tagTextView = findViewById<TextView>(R.id.market_detail_tag) ?: return@getLocalUserInfoAsync
            val customView = findViewById<ImageView>(R.id.market_detail_ava) ?: return@getLocalUserInfoAsync
            val loginView = findViewById<TextView>(R.id.market_detail_login) ?: return@getLocalUserInfoAsync

            if (userInfo == null) {
                nameTextView.text = "登录后查看发布者信息"
                tagTextView.text = "......"
                tagTextView.setTextColor(Color.GRAY)
                customView.setImageDrawable(
                    ResourcesCompat.getDrawable(
                        resources,
                        R.drawable.tab_my_home,
                        null
                    )
                )
                loginView.text = "登录"
            } else {
                // Looks up the publisher by record.tmId using the local user; both callbacks
                // switch to the main thread before touching views.
                TMAccountDataUtils.requestUserInfo(
                    userInfo,
                    record.tmId,
                    { json: JSONObject, hasNext ->
                        val newUserInfo = TMAccountDataUtils.userJSONStrToUserInfo("", json.toString())
                        TMUtils.runBlockInMainThread {
                            // avatar
                            val avatarId = newUserInfo.avatarId
                            // Glide.with throws for a destroyed activity, so the avatar load is
                            // skipped if the screen closed while the request was running.
                            if (avatarId != null && !isDestroyed) {
                                val url = "https://cdn.example/resources/account/$avatarId.png"
                                val requestOption = RequestOptions()
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                Glide.with(this)
                                    .load(url)
                                    .apply(requestOption)
                                    .into(customView)
                            }

                            // nick name
                            val nickName = newUserInfo.nickName
                            // The nickname is shown only when verified equals 1; otherwise a
                            // review-pending text replaces it, even if a nickname is present.
                            if (nickName != null && newUserInfo.verified == 1) {
                                nameTextView.text = nickName
                            } else {
                                nameTextView.text = "昵称审核中"
                            }

                            // tag
                            val battleTag = newUserInfo.battleTag
                            if (battleTag != null) {
                                val battleNetRegion = newUserInfo.battleNetRegion
                                // Renders the battle tag and the region in two colored spans; a
                                // null region shows "ASIA".
                                tagTextView.text = Html.fromHtml("<font color='#808080'>"+ battleTag + "</font>" + "<font color='#fab100'>" + " " + (battleNetRegion ?: "ASIA") + "</font>", Html.FROM_HTML_MODE_LEGACY)
                            } else {
                                tagTextView.text = "未设置"
                            }

                            // login
                            loginView.text = "提示"
                        }
                    }
                ) { message, _ ->
                    TMUtils.runBlockInMainThread {
                        // Uses the server message if one is given, otherwise the localized
                        // "networkError2" text.
                        Toast.makeText(this@D2MarketRecordDetailActivity, message ?: TMLocalizedStringManager.shared().localizedString("networkError2"), Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before reloadRecord, because every view it fills is found with
        // findViewById.
        setContentView(R.layout.market_detail)

        val intent = this.intent
        // The as? cast yields null when the extra is absent or not a D2MarketRecord, which leaves
        // both reload methods with nothing to do.
        this.marketRecord = intent.getSerializableExtra("record") as? D2MarketRecord

        this.reloadRecord()
    }

    override fun onResume() {
        super.onResume()
        this.reloadUserInfo()
    }
}
