/*
 * Drives the market screens against the stub server and checks the rules they apply: the filter
 * form, the cap on listed records, releasing gem and D4 gold records, photo loading and a failed
 * upload. Each test seeds or reads server.store under its lock, opens activities through the
 * MarketTestBase helpers, and taps views by their visible text. A started activity is taken from
 * the activity that launched it with next(), so the launch must be triggered before the screen is
 * asked for. The game mode is process-wide and is put back to D2 after each test.
 */
package com.velvotec.d2helper.market

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.widget.ImageView
import com.velvotec.d2helper.R
import com.velvotec.d2helper.mainbusiness.community.model.market.D2MarketCurrencyType
import com.velvotec.d2helper.mainbusiness.community.model.market.D2MarketFilterType
import com.velvotec.d2helper.mainbusiness.community.model.market.D2MarketPlatform
import com.velvotec.d2helper.mainbusiness.community.view.market.D2MarketRecordDetailActivity
import com.velvotec.d2helper.mainbusiness.community.view.market.D2MarketRecordReleaseActivity
import com.velvotec.d2helper.mainbusiness.community.view.market.D2MarketRecordReleaseFragment
import com.velvotec.d2helper.mainbusiness.community.view.market.D4MarketRecordReleaseFragment
import com.velvotec.d2helper.mainbusiness.community.view.my.D2MyMarketActivity
import com.velvotec.d2helper.mainbusiness.item.view.D2ItemListActivity
import com.velvotec.d2helper.utils.D2VersionUtils
import com.velvotec.stubserver.market
import com.velvotec.stubserver.reviewMarketRecord
import com.velvotec.tmuikit.fragment.TMAlertSheetDialog
import com.velvotec.tmuikit.fragment.TMImagePreviewDialog
import com.velvotec.tmuikit.fragment.TMLoadingDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayOutputStream

class MarketRulesTest : MarketTestBase() {

    /**
     * The D4 test switches the mode through D2VersionUtils.setGameMode; without this reset every
     * later test would open D4 forms and lists.
     */
    @After
    fun d2() = D2VersionUtils.setGameMode(D2VersionUtils.GameMode.D2)

    /** The release form for [mainType] (an enum name), as D2MarketRecordReleaseActivity.launch opens it. */
    private fun form(mainType: String): Pair<D2MarketRecordReleaseActivity, D2MarketRecordReleaseFragment> {
        // The main type goes as its enum name, e.g. "Gem" or "GoldD4".
        val a = open(D2MarketRecordReleaseActivity::class.java, Intent().putExtra("mainType", mainType))
        // The condition is met at once; the call only gives waitFor its pass before the fragments
        // are read.
        waitFor { true }
        // filterIsInstance also matches D4MarketRecordReleaseFragment, which the D4 test depends
        // on; single() throws unless exactly one release fragment is attached.
        return a to a.supportFragmentManager.fragments.filterIsInstance<D2MarketRecordReleaseFragment>().single()
    }

    @Test
    fun filterFormSendsPlatformAndFlagsAndAnEmptyAnswerClearsTheList() {
        // The first load must settle at ten rows before filtering, so the narrowed result can be
        // told apart from it.
        val tab = open(MarketTabActivity::class.java)
        waitFor { tab.list.dataArray.size == 10 }
        fun filter(platform: D2MarketPlatform, hardcore: Boolean) {
            // The first right item opens the release activity as the filter form.
            tab.rightNavigationItems[0].clickBlock()
            val (form, fragment) = next(tab, D2MarketRecordReleaseActivity::class.java).let { it to it.supportFragmentManager.fragments.filterIsInstance<D2MarketRecordReleaseFragment>().single() }
            // Every opening starts with these three unset, so the second filter is not seeded from
            // the first.
            assertEquals(listOf(null, null, null), listOf(fragment.releaseData.platform, fragment.releaseData.seasonal, fragment.releaseData.hardcore))
            // The choices are written to releaseData directly instead of through the form's
            // pickers.
            fragment.releaseData.platform = platform
            fragment.releaseData.hardcore = hardcore
            tap(form, "确定")
        }
        filter(D2MarketPlatform.PS, true)
        // Example: PS with hardcore true yields PlatForm "PS" and Hardcore "1" beside State
        // "OPEN"; seasonal, left null, adds no entry.
        assertEquals(mapOf(D2MarketFilterType.State to "OPEN", D2MarketFilterType.PlatForm to "PS", D2MarketFilterType.Hardcore to "1"), tab.list.filterData)
        // Only one record matches, so the list must have reloaded rather than kept the old ten.
        waitFor { tab.list.dataArray.map { it.name } == listOf("Stone of Jordan") }
        filter(D2MarketPlatform.NS, true)
        // An answer with no records must empty the list; keeping the previous match would fail
        // here.
        waitFor { tab.list.dataArray.isEmpty() }
    }

    @Test
    fun stateChangesFollowTheRecordStateAndTheListingLimit() {
        // Five open records fill the listing limit; the canceled one made next is the record to
        // relist.
        val user = logIn()
        repeat(5) { own(user, "OPEN") }
        // own inserts at the front, so this record, made last, is expected as row 0 of My Records.
        val closed = own(user, "CANCELED", desc = "taken down")
        val tab = open(MarketTabActivity::class.java)
        tab.leftNavigationItems[0].clickBlock()
        val my = next(tab, D2MyMarketActivity::class.java)
        // Six rows: the list shows records of every state, not only open ones.
        waitFor { list(my).adapter!!.itemCount == 6 }
        // A long press on a row opens the action sheet for that record.
        list(my).findViewHolderForAdapterPosition(0)!!.itemView.performLongClick()
        waitFor { TMAlertSheetDialog.shared.isAdded }
        // For a canceled record the sheet offers setting the state, relisting and deleting; the
        // sheet's last text is not compared.
        assertEquals(listOf("设置交易状态", "重新上架", "删除"), texts(TMAlertSheetDialog.shared.view).dropLast(1))
        sheet("重新上架")
        // The server refuses the relist because five records are already open.
        waitFor { ShadowToast.getTextOfLatestToast() == "too many records on sale" }
        // closed is the object held in the store, so this reads the state the server now holds.
        assertEquals("CANCELED", closed.state)
    }

    @Test
    fun releaseAtTheListingLimitLeadsToMyRecords() {
        // Four open records plus one under review are enough for the server to refuse another
        // release.
        val user = logIn()
        repeat(4) { own(user, "OPEN") }
        own(user, "REVIEWING")
        val (form, fragment) = form("Token")
        // A minimal complete Token record; relatedItem pairs a name with its item id.
        fragment.releaseData.apply { relatedItem = Pair("Token of Absolution", 501); priceType = D2MarketCurrencyType.GOLD; priceCount = 9; desc = "one more" }
        tap(form, "发布")
        // The refusal comes as a dialog rather than a toast; its positive button leads on to My
        // Records.
        waitFor { ShadowAlertDialog.getLatestAlertDialog()?.let { shadowOf(it).message.toString() } == "在售数量太多啦，请将已完成的交易标记为“完成”或将失效的交易标记为“下架”或“删除。" }
        positive()
        // nextStartedActivity gives the intent the dialog's button started.
        assertEquals(D2MyMarketActivity::class.java.name, shadowOf(form).nextStartedActivity.component?.className)
        // The count for the user, read under the store's lock, must still be five after the
        // refusal.
        assertEquals(5, synchronized(server.store) { server.store.market.listedCount(user.tmId) })
    }

    @Test
    fun myRecordsShowAllTwelveOfOneUser() {
        val user = logIn()
        // Twelve canceled records, each with its own description to look for.
        repeat(12) { own(user, "CANCELED", desc = "record ${it + 1}") }
        val tab = open(MarketTabActivity::class.java)
        tab.leftNavigationItems[0].clickBlock()
        val my = next(tab, D2MyMarketActivity::class.java)
        waitFor { list(my).adapter!!.itemCount == 12 }
        // texts lays the screen out 8000 px tall, so rows past a normal screen height are bound
        // and their texts found.
        assertTrue(texts(my).containsAll((1..12).map { "record $it" }))
    }

    @Test
    fun releaseAGemPricedInGems() {
        // The user is needed so the record can be matched by tmId below.
        val user = logIn()
        val (form, fragment) = form("Gem")
        // The item cell opens an item list; picking an entry closes it and fills the cell.
        tap(form, "物品*")
        val gems = next(form, D2ItemListActivity::class.java)
        waitFor { "Perfect Ruby" in texts(gems) }
        tap(gems, "Perfect Ruby")
        // The picker finishes itself once an entry is tapped.
        waitFor { gems.isFinishing }
        tap(form, "交换类型*")
        // With Gem as exchange type, the exchange name cell opens a gem list as well.
        sheet("Gem")
        tap(form, "交换名称*")
        val prices = next(form, D2ItemListActivity::class.java)
        waitFor { "Perfect Skull" in texts(prices) }
        tap(prices, "Perfect Skull")
        waitFor { prices.isFinishing }
        // Only the count is set directly; type and name came from the pickers.
        fragment.releaseData.priceCount = 2
        tap(form, "发布")
        // The release is sent asynchronously, so the store is polled until the record appears.
        waitFor { synchronized(server.store) { server.store.market.records.any { it.tmId == user.tmId } } }
        val r = synchronized(server.store) { server.store.market.records.first { it.tmId == user.tmId } }
        // Example: Perfect Ruby is stored as relatedId 604 and Perfect Skull as priceRelatedId
        // 607, both typed GEM, with count 2.
        assertEquals(listOf("GEM", 604, "GEM", 607, 2), listOf(r.mainType, r.relatedId, r.priceType, r.priceRelatedId, r.priceCount))
    }

    /** The photo is an upload the server holds; each image view shows its pixels once Glide has fetched it through the app's client. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun aRecordPhotoComesFromTheServerToTheListTheDetailAndThePreview() {
        // NATIVE graphics make Bitmap compression and getPixel work on real pixels; the 40×30
        // image is solid magenta, encoded as PNG.
        val photo = ByteArrayOutputStream().also { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.MAGENTA) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
        synchronized(server.store) {
            // The bytes go where the server serves market images; the record below names only the
            // file.
            server.store.blobs["market-img/d2/photo-13.png"] = photo.toByteArray()
            // Attaches the photo to the record the list shows as Spirit (RUNEWORDS, relatedId 2);
            // first throws if there is none.
            server.store.market.records.first { it.mainType == "RUNEWORDS" && it.relatedId == 2 }.image = "photo-13.png"
        }
        // A null or non-bitmap drawable compares unequal, so a placeholder reads as false; the
        // photo is solid, so its centre pixel stays magenta however the view scales it.
        fun ImageView.showsPhoto() = (drawable as? BitmapDrawable)?.bitmap?.let { it.getPixel(it.width / 2, it.height / 2) } == Color.MAGENTA
        val tab = open(MarketTabActivity::class.java)
        waitFor { tab.list.dataArray.size == 10 }
        // The row is found by name rather than by a fixed position.
        val row = tab.list.dataArray.indexOfFirst { it.name == "Spirit" }
        // The list row's image must show the photo before the detail is opened.
        waitFor { rowImage(tab, row).showsPhoto() }
        tap(tab, "Spirit")
        val image = next(tab, D2MarketRecordDetailActivity::class.java).findViewById<ImageView>(R.id.market_detail_image)
        waitFor { image.showsPhoto() }
        // Clicking the detail image opens the shared preview dialog.
        image.performClick()
        // The preview's view may not exist yet; the ?. calls turn that into false, so waitFor
        // keeps trying.
        waitFor { TMImagePreviewDialog.shared.view?.findViewById<ImageView>(R.id.preview_image)?.showsPhoto() == true }
    }

    @Test
    fun aFailedImageUploadIsReportedOnTheMainThreadWithItsMessage() {
        // logIn leaves the app with a stored token; clearing the server's tokens afterwards makes
        // the app's requests carry one the server no longer holds.
        logIn()
        synchronized(server.store) { server.store.tokens.clear() }
        val (form, fragment) = form("Unique")
        // A complete Unique record with an image, so releasing begins with the upload.
        fragment.releaseData.apply {
            subType = com.velvotec.d2helper.mainbusiness.community.model.market.D2MarketItemSubType.Helms
            relatedItem = Pair("Harlequin Crest", 201); priceType = D2MarketCurrencyType.GOLD; priceCount = 1
            // A small bitmap and a three-byte payload are enough for the form to upload an image.
            image = Pair(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), byteArrayOf(-1, -40, -1))
        }
        tap(form, "发布")
        // The failure reaches the user as a toast carrying the client's message.
        waitFor { ShadowToast.getTextOfLatestToast() == "Server response is invalid" }
        // After the failure the form stays open, its loading dialog is gone and no blob was
        // stored.
        assertFalse(form.isFinishing)
        assertFalse(TMLoadingDialog.shared.isAdded)
        assertTrue(synchronized(server.store) { server.store.blobs.isEmpty() })
    }

    @Test
    fun d4FormPresetsGoldNeedsNoItemAndItsDescriptionRoundTrips() {
        // A D2 Unique form first, for contrast: item and image cells, no preset price type.
        val (_, d2) = form("Unique")
        assertEquals(listOf("MainType", "SubType", "RelatedItem", "Image", "PriceType", "PriceCount"), d2.displayCells.take(6).map { it.name })
        assertEquals(null, d2.releaseData.priceType)

        // The mode is switched before logging in and opening the form; the @After method puts it
        // back.
        D2VersionUtils.setGameMode(D2VersionUtils.GameMode.D4)
        val user = logIn()
        val (form, d4) = form("GoldD4")
        // GoldD4 gives the D4 fragment, which form() still finds as a
        // D2MarketRecordReleaseFragment.
        assertTrue(d4 is D4MarketRecordReleaseFragment)
        assertEquals(D2MarketCurrencyType.GOLD, d4.releaseData.priceType)
        // No item or image cell: a gold record needs neither.
        assertEquals(listOf("MainType", "PriceType", "PriceCount", "Desc"), d4.displayCells.take(4).map { it.name })
        tap(form, "交换类型*")
        // Gold is the only exchange type offered in D4.
        assertEquals(listOf("Gold"), texts(TMAlertSheetDialog.shared.view).dropLast(1))
        sheet("Gold")
        // The description holds a newline so its escaping can be checked.
        d4.releaseData.apply { priceCount = 5; desc = "100M gold\nfast" }
        tap(form, "发布")
        // A successful release shows a tip; confirming it closes the form.
        releasedTip()
        positive()
        waitFor { form.isFinishing }

        val id = synchronized(server.store) { server.store.market.records.first { it.tmId == user.tmId } }.let {
            // The server keeps the description wrapped in JSON with the newline escaped, and
            // gold.png as image, though the form had no image cell.
            assertEquals(listOf("D4", "GOLDD4", "gold.png", "{\"desc\":\"100M gold\\nfast\"}"), listOf(it.mode, it.mainType, it.image, it.desc))
            it.id
        }
        // The tab's list is expected to show the record only after this approval.
        server.store.reviewMarketRecord(id, true)
        val tab = open(MarketTabActivity::class.java)
        waitFor { tab.list.dataArray.isNotEmpty() }
        val shown = tab.list.dataArray.first { it.id == id }
        // The JSON description comes back as the plain text with its newline.
        assertEquals("100M gold\nfast", shown.desc)
        // The image URL points under /resources/d2/ even for a D4 record.
        assertTrue(shown.imageUrl!!.endsWith("/resources/d2/gold.png"))
        // In D4 mode the list holds D4 records only.
        assertTrue(tab.list.dataArray.all { it.gameMode == "D4" })

        // the filter form opens in D4 mode too, with no main type
        tab.rightNavigationItems[0].clickBlock()
        // In D4 mode the filter form uses the D4 fragment too, as the only fragment attached.
        val filter = next(tab, D2MarketRecordReleaseActivity::class.java)
        assertTrue(filter.supportFragmentManager.fragments.single() is D4MarketRecordReleaseFragment)
    }
}
