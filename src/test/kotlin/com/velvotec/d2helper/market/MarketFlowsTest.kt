/*
 * End-to-end Robolectric flows of the trading market against the stub server: browsing and
 * filtering records, opening a record's detail, releasing a runeword listing with an album image,
 * and managing one's own records. The base-class helpers used here (open, next, nextController,
 * tap, sheet, positive, texts) start screens, follow the activities they start, and pick views and
 * sheet rows by their visible text. waitFor polls for the asynchronous server results.
 * server.store is read and changed inside synchronized blocks because the stub server uses it too.
 */
package com.velvotec.d2helper.market

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.widget.EditText
import android.widget.ListView
import com.velvotec.d2helper.mainbusiness.community.view.market.D2MarketRecordReleaseFragment
import com.velvotec.d2helper.mainbusiness.runewords.view.D2RWsListActivity
import com.velvotec.d2helper.mainbusiness.community.view.my.D2MyMarketActivity
import com.velvotec.stubserver.market
import com.velvotec.tmuikit.fragment.TMAlertSheetDialog
import com.velvotec.tmuikit.activity.account.TMMyProfileActivity
import com.velvotec.tmutils.account.TMAccountDataUtils
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import com.velvotec.d2helper.mainbusiness.community.view.market.D2MarketRecordDetailActivity
import com.velvotec.d2helper.mainbusiness.community.view.market.D2MarketRecordReleaseActivity
import com.velvotec.d2helper.mainbusiness.ugc.DXLoginActivity
import com.velvotec.tmuikit.fragment.TMImagePreviewDialog
import com.velvotec.tmuikit.fragment.TMLoadingDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/**
 * Native graphics mode gives Bitmap real pixels, so the PNG encode and the later JPEG decode and
 * size check work.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MarketFlowsTest : MarketTestBase() {

    @Test
    fun browseD2RecordsPageByPageThenFilterByMainType() {
        val tab = open(MarketTabActivity::class.java)
        // The first page has ten records, all open D2 listings.
        waitFor { tab.list.dataArray.size == 10 }
        assertTrue(tab.list.dataArray.all { it.gameMode == "D2" && it.state == "OPEN" })
        assertTrue(texts(tab).containsAll(listOf("Spirit", "Runewords Swords", "交换: Amn Rune × 1", "Trader#1001")))
        // The next page adds six more: 10 + 6 = 16.
        tab.list.onScrollToBottom()
        waitFor { tab.list.dataArray.size == 16 }
        assertTrue("Harlequin Crest" in texts(tab))

        // the search item opens the release form as a filter form
        tab.rightNavigationItems[0].clickBlock()
        val form = next(tab, D2MarketRecordReleaseActivity::class.java)
        tap(form, "全部")
        sheet("Unique")
        tap(form, "确定")
        waitFor { tab.list.dataArray.map { it.name } == listOf("Stone of Jordan", "Harlequin Crest") }

        // Tapping a row's image shows the shared preview dialog with that record's image URL.
        rowImage(tab, 0).performClick()
        assertTrue(TMImagePreviewDialog.shared.isAdded)
        assertTrue(TMImagePreviewDialog.shared.url!!.endsWith("/market-img/d2/seed-soj.jpg"))
    }

    @Test
    fun openARecordThenSeeThePublisherAfterLogin() {
        val tab = open(MarketTabActivity::class.java)
        waitFor { tab.list.dataArray.size == 10 }
        tab.list.onScrollToBottom()
        waitFor { tab.list.dataArray.size == 16 }
        // Harlequin Crest comes on the second page, so the test pages first.
        tap(tab, "Harlequin Crest")
        val screen = nextController(tab, D2MarketRecordDetailActivity::class.java)
        val detail = screen.get()
        val shown = texts(detail)
        // While logged out, the detail shows the record's fields and a login prompt instead of the
        // publisher.
        assertTrue(shown.toString(), shown.containsAll(listOf("Unique Helms", "Harlequin Crest", "3 sockets", "Amn Rune × 2",
            "trade1", "123", "PC", "是", "否", "登录后查看发布者信息", "登录")))

        tap(detail, "登录")
        assertEquals(DXLoginActivity::class.java.name, shadowOf(detail).nextStartedActivity.component?.className)
        logIn()
        // Pausing and resuming makes the screen reload after login, and it then shows the
        // publisher's tag and region.
        screen.pause().resume()
        waitFor { "Trader" in texts(detail) }
        assertTrue(texts(detail).containsAll(listOf("Trader#1001 ASIA", "提示")))
    }

    @Test
    fun releaseARunewordWithAnAlbumImageAfterCompletingTheProfile() {
        // A user with no battleTag who taps 发布 is asked to complete the profile first.
        val user = logIn(battleTag = null)
        val tab = open(MarketTabActivity::class.java)
        tap(tab, "发布")
        positive()
        val profile = shadowOf(tab).nextStartedActivity
        assertEquals(TMMyProfileActivity::class.java.name, profile.component?.className)
        synchronized(server.store) { server.store.users[user.tmId]!!.battleTag = "Buyer#4242" }
        // Returning RESULT_OK from the profile screen refreshes the local user info, which picks
        // up the tag set on the server.
        shadowOf(tab).receiveResult(profile, Activity.RESULT_OK, null)
        waitFor { TMAccountDataUtils.getLocalUserInfo()?.battleTag == "Buyer#4242" }

        tap(tab, "发布")
        sheet("Runewords")
        // the form is re-created (as on rotation) before it is filled in
        val form = nextController(tab, D2MarketRecordReleaseActivity::class.java).recreate().get()
        val fragment = form.supportFragmentManager.fragments.filterIsInstance<D2MarketRecordReleaseFragment>().single()
        tap(form, "请选择") // sub type: Armor / Shields
        // Column 1, row 3 of the sub-type picker is Shields.
        val columns = findAll(latestDialog().window!!.decorView.layoutNow(), ListView::class.java)
        columns[1].performItemClick(null, 3, 3)
        positive()
        tap(form, "请选择") // the runeword picker
        // The runeword picker finishes itself after a tap, and the form then shows Spirit.
        val runewords = next(form, D2RWsListActivity::class.java)
        waitFor { "Spirit( 7-10-9-11 )" in texts(runewords) }
        tap(runewords, "Spirit( 7-10-9-11 )")
        waitFor { runewords.isFinishing }
        assertTrue(texts(form).containsAll(listOf("Shields", "Spirit")))

        tap(form, "图片*")
        sheet("从手机相册选择")
        val pick = shadowOf(form).nextStartedActivity
        assertEquals(Intent.ACTION_PICK, pick.action)
        val photo = Uri.parse("content://photos.example/7")
        // A 2000×1500 red PNG is registered as the photo's content, then returned as the pick
        // result.
        val png = ByteArrayOutputStream().also { Bitmap.createBitmap(2000, 1500, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
        shadowOf(form.contentResolver).registerInputStream(photo, ByteArrayInputStream(png.toByteArray()))
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, Intent().setData(photo))
        waitFor { fragment.releaseData.image != null }

        tap(form, "请选择") // price type
        sheet("Gold")
        tap(form, "请输入") // price count
        findAll(latestDialog().window!!.decorView, EditText::class.java).single().setText("3")
        positive()
        tap(form, "发布")
        // Releasing shows a dialog saying the listing waits for review, with the loading dialog
        // already gone.
        assertTrue(shadowOf(releasedTip()).message.startsWith("发布成功后需要等待管理员审核"))
        assertFalse(TMLoadingDialog.shared.isAdded)
        positive()
        waitFor { form.isFinishing }

        val record = synchronized(server.store) { server.store.market.records.first() }
        // The stored record matches the choices made: shields sub type, gold price of 3, and it
        // waits in REVIEWING.
        assertEquals(listOf(user.tmId, "RUNEWORDS", "SHIELDS", 2, "GOLD", 3, "REVIEWING", "PC"),
            listOf(record.tmId, record.mainType, record.subType, record.relatedId, record.priceType, record.priceCount, record.state, record.platform))
        val jpeg = server.store.blobs["market-img/d2/${record.image}"]!!
        // The upload is re-encoded as JPEG, whose data starts with 0xFF. It is scaled from
        // 2000×1500 down to 800×600, keeping the 4:3 shape.
        assertEquals(0xFF.toByte(), jpeg[0])
        BitmapFactory.decodeByteArray(jpeg, 0, jpeg.size).let { assertEquals(listOf(800, 600), listOf(it.width, it.height)) }
    }

    @Test
    fun myRecordsTakeDownRelistAndDelete() {
        val user = logIn()
        // Seeds one open and one reviewing record for the user; mine is the open one, and the
        // checks below read its state.
        val mine = own(user, "OPEN", desc = "my shako")
        own(user, "REVIEWING", desc = "waiting")
        val tab = open(MarketTabActivity::class.java)
        tab.leftNavigationItems[0].clickBlock()
        val my = next(tab, D2MyMarketActivity::class.java)
        waitFor { texts(my).containsAll(listOf("my shako", "Open", "waiting", "Reviewing", "D2")) }

        // Long-presses the first data row (adapter position 1), picks the action from the sheet
        // and waits for the toast that confirms it.
        fun longPress(then: String) {
            list(my).findViewHolderForAdapterPosition(1)!!.itemView.performLongClick()
            waitFor { TMAlertSheetDialog.shared.isAdded }
            sheet(then)
            waitFor { ShadowToast.getTextOfLatestToast() != null }
        }
        // Taking the record down sets CANCELED, relisting sets OPEN again, and deleting removes
        // it, leaving only the reviewing record on the server.
        longPress("下架")
        waitFor { mine.state == "CANCELED" && "Canceled" in texts(my) }
        longPress("重新上架")
        waitFor { mine.state == "OPEN" && "Open" in texts(my) }
        longPress("删除")
        waitFor { "my shako" !in texts(my) }
        assertEquals(listOf("waiting"), synchronized(server.store) { server.store.market.records.filter { it.tmId == user.tmId }.map { it.desc } })
    }
}
