/*
 * Drives the build editor end to end. Each test opens it with intent extras, picks items through
 * action sheets and the list screens it starts, and reads the results back from its playerData and
 * petData JSON. Saving and publishing pass through a name dialog and then a skill-page round trip:
 * the editor asks the skill WebView for an encoded skill string, and answerSkill replies in the
 * page's place. Results are checked in toasts, in the action type the editor switches to, in the
 * local store, and in the stub server's saves and published builds.
 */
package com.velvotec.d2helper.mainbusiness.community

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.velvotec.d2helper.R
import com.velvotec.d2helper.items.Screens
import com.velvotec.d2helper.mainbusiness.community.model.D2BuildsDao
import com.velvotec.d2helper.mainbusiness.community.model.D2ItemPosition
import com.velvotec.d2helper.mainbusiness.community.view.build.D2BuildActivity
import com.velvotec.d2helper.mainbusiness.item.view.D2ItemListActivity
import com.velvotec.d2helper.mainbusiness.item.view.D2RuneListActivity
import com.velvotec.d2helper.mainbusiness.runewords.view.D2RWsListActivity
import com.velvotec.d2helper.mainbusiness.tools.skill.D2SkillPlanFragment
import com.velvotec.stubserver.BUILD_REVIEWING
import com.velvotec.stubserver.recBuilds
import com.velvotec.stubserver.userSaves
import com.velvotec.tmutils.TMLocalizedStringManager
import com.velvotec.tmutils.TMUtils
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

/** The build screen as the `bd` tool opens it (LocalEdit), saving it and publishing it. */
class BuildEditTest : CommunityTestBase() {

    /**
     * Int values go in as Int extras and everything else as its string form. heroIndex therefore
     * arrives as an Int, while actionType, id and title arrive as strings.
     */
    private fun open(vararg extras: Pair<String, Any>): D2BuildActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), D2BuildActivity::class.java)
        extras.forEach { (k, v) -> if (v is Int) intent.putExtra(k, v) else intent.putExtra(k, v.toString()) }
        return Robolectric.buildActivity(D2BuildActivity::class.java, intent).setup().get()
    }

    private fun D2BuildActivity.tap(id: Int) = findViewById<View>(id).performClick()

    /** Answers the skill page's "getShowingSkillEncodedStr()" the way the page does. */
    private var answered: Any? = null

    /**
     * Waits until the skill fragment's WebView has evaluated getShowingSkillEncodedStr() with a
     * callback not answered yet, then answers it. Remembering the last callback in answered makes
     * a second call wait for a fresh request instead of replying twice to the same one, which the
     * update in the publish test needs.
     */
    private fun D2BuildActivity.answerSkill(heroIndex: Int = 0) {
        val web = supportFragmentManager.fragments.filterIsInstance<D2SkillPlanFragment>().single().view!!.findViewById<WebView>(R.id.webview)
        waitFor { shadowOf(web).lastEvaluatedJavascript == "getShowingSkillEncodedStr()" && shadowOf(web).lastEvaluatedJavascriptCallback !== answered }
        answered = shadowOf(web).lastEvaluatedJavascriptCallback
        // The reply is the tm_safeEncode form of a JSON object holding only heroIndex, wrapped in
        // double quotes as a JavaScript string result is.
        shadowOf(web).lastEvaluatedJavascriptCallback.onReceiveValue("\"" + TMUtils.tm_safeEncode("{\"heroIndex\":$heroIndex}") + "\"")
    }

    /**
     * Works on the latest AlertDialog. A non-null text replaces the content of its first EditText,
     * and null keeps whatever text the dialog already holds. It then presses the positive button
     * and waits for the dialog to close.
     */
    private fun confirmInput(text: String?) {
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        text?.let { t -> views(dialog.window!!.decorView).filterIsInstance<EditText>().first().setText(t) }
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor { !dialog.isShowing }
    }

    /**
     * Reads a subclass's display name from the DAO's position table, so sheet rows match whatever
     * that table shows. It throws if the position or id is absent.
     */
    private fun subclassName(p: D2ItemPosition, id: String) = D2BuildsDao.positionInfo[p]!!.supportSubclass[id]!!.value()

    /** The list screen [from] opened, with the rows starting with [names] tapped in turn (a multiple selection confirmed). */
    private fun <T : AppCompatActivity> pickIn(from: Activity, cls: Class<T>, vararg names: String): T {
        val list = Screens.next(from, cls)
        // For each name, waits for a row starting with it and taps the first such row. A
        // single-selection list finishes on that tap. A multiple-selection item list instead
        // counts picks, so after the name at index i the wait needs i + 1 selected items.
        names.forEachIndexed { i, n ->
            waitFor { Screens.texts(list).any { it.startsWith(n) } }
            Screens.tap(list, Screens.texts(list).first { it.startsWith(n) })
            waitFor { list.isFinishing || (list as? D2ItemListActivity)?.multipleSelectedItems?.size == i + 1 }
        }
        // Only a list still open after all the taps needs the multiple-selection confirm button.
        // Either way the helper returns once the list is finishing.
        if (!list.isFinishing) list.findViewById<View>(R.id.item_list_multiple_confirm).performClick()
        waitFor { list.isFinishing }
        return list
    }

    /**
     * Lists the icon of each entry in the slot's insert array, in order.
     */
    private fun insertIcons(slot: JSONObject) = slot.getJSONArray("insert").let { a -> (0 until a.length()).map { a.getJSONObject(it).getString("icon") } }

    @Test
    fun createABuildThroughTheSheetsSelectorSocketsTipsPetAndSkills() {
        val build = open("actionType" to "LocalEdit", "heroIndex" to 0)
        build.tap(R.id.hands)
        tapSheet(build, "暗金")                      // gloves is the only subclass: the selector opens
        pickIn(build, D2ItemListActivity::class.java, "The Hand of Broc")
        val hands = build.playerData.getJSONObject("hands")
        assertEquals("dark", hands.getString("color"))
        // Any id from 211 to 213 is accepted for the picked gloves.
        assertTrue(hands.getInt("id") in 211..213)

        // The head slot is tapped through the player view's own layout rather than through an id
        // looked up on the activity.
        build.playerView!!.view!!.findViewById<View>(R.id.head).performClick()
        tapSheet(build, "套装")
        tapSheet(build, subclassName(D2ItemPosition.Head, "helms"))
        pickIn(build, D2ItemListActivity::class.java, "Sigon's Visor")
        assertEquals("green", build.playerData.getJSONObject("head").getString("color"))
        build.tap(R.id.head_insert)
        tapSheet(build, TMLocalizedStringManager.shared().localizedString("runes"))
        // The trailing space keeps El from matching other names that begin with the same letters,
        // such as Eld.
        pickIn(build, D2RuneListActivity::class.java, "El ")
        assertEquals(listOf("i401.png"), insertIcons(build.playerData.getJSONObject("head")))
        build.tap(R.id.head_insert)
        tapSheet(build, TMLocalizedStringManager.shared().localizedString("runewords"))
        // A runeword is refused on a non-white item. Only a toast appears, and the head slot gains
        // no rw key.
        assertEquals("只有白色装备才可以镶嵌符文之语", ShadowToast.getTextOfLatestToast())
        assertFalse(build.playerData.getJSONObject("head").has("rw"))
        build.tap(R.id.head_insert)
        tapSheet(build, "宝石")
        // Choosing gems starts the item list with fetchValue gems. The test only inspects that
        // intent and never opens the screen.
        assertEquals("gems", shadowOf(build).nextStartedActivity.also {
            assertEquals(D2ItemListActivity::class.java.name, it.component!!.className)
        }.getStringExtra("fetchValue"))

        // Tapping the slot's label opens a text dialog whose answer is stored as that slot's tips.
        // The build-wide tip button stores tips on playerData itself.
        build.playerView!!.view!!.findViewById<View>(R.id.head_textView).performClick()
        confirmInput("MF")
        assertEquals("MF", build.playerData.getJSONObject("head").getString("tips"))
        build.playerView!!.view!!.findViewById<View>(R.id.build_edit_tip_btn).performClick()
        confirmInput("overall")
        assertEquals("overall", build.playerData.getString("tips"))

        build.tap(R.id.pet_btn)
        // The pet view comes into being after its button is tapped, so the wait allows for petView
        // and its view still being null.
        waitFor { build.petView?.view?.isShown == true }
        build.petView!!.view!!.findViewById<View>(R.id.head).performClick()
        tapSheet(build, "暗金")
        tapSheet(build, subclassName(D2ItemPosition.Head, "helms"))
        val darkHelms = Screens.next(build, D2ItemListActivity::class.java)
        waitFor { "Harlequin Crest" in Screens.texts(darkHelms) }
        assertFalse("Sigon's Visor" in Screens.texts(darkHelms))          // only dark items are offered
        Screens.tap(darkHelms, "Harlequin Crest")
        waitFor { darkHelms.isFinishing }
        // The pet's pick lands in petData, not in playerData.
        assertEquals(201, build.petData.getJSONObject("head").getInt("id"))
        assertEquals("dark", build.petData.getJSONObject("head").getString("color"))
        build.tap(R.id.skill_btn)
        val skill = build.supportFragmentManager.fragments.filterIsInstance<D2SkillPlanFragment>().single()
        waitFor { skill.isVisible }
        // In edit mode, the skill fragment's arguments carry enableEditing true.
        assertEquals(true, skill.arguments!!.getBoolean("enableEditing"))
    }

    @Test
    fun socketARunewordThenRunesThenJewelsThenGemsIntoAWhiteSword() {
        val build = open("actionType" to "LocalEdit", "heroIndex" to 0)
        build.tap(R.id.main_hand)
        tapSheet(build, "白装(可镶嵌符文之语)")
        tapSheet(build, subclassName(D2ItemPosition.MainHand, "swords"))
        pickIn(build, D2ItemListActivity::class.java, "Short Sword")
        // A getter rather than a value, so every assertion reads the slot's current object in
        // playerData.
        val slot = { build.playerData.getJSONObject(D2ItemPosition.MainHand.rawValue) }
        // main_hand_deco shows one child per socketed entry: 4 after Spirit and 2 after the two
        // runes.
        val deco = build.findViewById<ViewGroup>(R.id.main_hand_deco)

        build.tap(R.id.main_hand_insert)
        tapSheet(build, TMLocalizedStringManager.shared().localizedString("runewords"))
        pickIn(build, D2RWsListActivity::class.java, "Spirit(")
        // Spirit keeps the sword's id 112 and its icon, and records the runeword's id 2 under rw.
        assertEquals(listOf(112, "i112.png", 2), listOf(slot().getInt("id"), slot().getString("icon"), slot().getJSONObject("rw").getInt("id")))
        assertEquals(listOf("i407.png", "i410.png", "i409.png", "i411.png"), insertIcons(slot()))   // Spirit's own order
        assertEquals(4, deco.childCount)

        build.tap(R.id.main_hand_insert)
        tapSheet(build, TMLocalizedStringManager.shared().localizedString("runes"))
        // Two runes make a multiple selection, so pickIn waits for one and then two selected items
        // before confirming. The runes replace Spirit's four inserts.
        pickIn(build, D2RuneListActivity::class.java, "Tal ", "Ral ")
        assertEquals(listOf("i407.png", "i408.png"), insertIcons(slot()))
        assertEquals(listOf(112, 2), listOf(slot().getInt("id"), deco.childCount))
        assertTrue(build.findViewById<ImageView>(R.id.main_hand).drawable != null)   // the picture stays

        build.tap(R.id.main_hand_insert)
        tapSheet(build, "珠宝")
        // The returned jewel list is kept so the test can check it was opened with fetchValue
        // jewels.
        val jewels = pickIn(build, D2ItemListActivity::class.java, "Rainbow Facet")
        assertEquals("jewels", jewels.intent.getStringExtra("fetchValue"))
        // The jewel replaces the runes entirely and leaves a single insert on the same sword.
        assertEquals(listOf(112, listOf("i621.png")), listOf(slot().getInt("id"), insertIcons(slot())))

        build.tap(R.id.main_hand_insert)
        tapSheet(build, "宝石")
        pickIn(build, D2ItemListActivity::class.java, "Perfect Ruby", "Perfect Skull")
        // The gems likewise replace the jewel, in the order they were picked.
        assertEquals(listOf("i604.png", "i607.png"), insertIcons(slot()))
    }

    @Test
    fun saveOnTheDeviceThenToTheCloud() {
        val build = open("actionType" to "LocalEdit", "heroIndex" to 2)
        // The neck item is written straight into playerData, so the saved build has content to
        // check without picking it through the screens.
        build.playerData.put("neck", JSONObject().put("id", 301).put("name", "Amulet").put("color", "dark").put("icon", "i301.png"))
        // Here the second left navigation button saves. It asks for a name, and the skill page is
        // queried before the save completes.
        build.leftNavigationItems[1].imageButton!!.performClick()
        confirmInput("Bone Nec")
        build.answerSkill(2)
        waitFor { ShadowToast.getTextOfLatestToast() == "保存成功" }
        // After a local save the editor switches to LocalRead and shows the new name as its title.
        assertEquals(D2BuildActivity.ActionType.LocalRead, build.actionType)
        assertEquals("Bone Nec", titleOf(build))
        var local: List<D2BuildsDao.D2BuildData> = listOf()
        D2BuildsDao.getLocalBuilds { local = it }
        waitFor { local.isNotEmpty() }
        assertEquals("Bone Nec", local.single().name)
        // playerEncoded is decoded back into JSON to find the amulet stored in the neck slot.
        assertEquals("Amulet", JSONObject(TMUtils.tm_safeDecode(local.single().playerEncoded)!!).getJSONObject("neck").getString("name"))

        val user = logIn()
        // RemoteSaveEdit with id abc and a preset title. Confirming with null keeps the dialog's
        // text, so the saved name is Cloud Nec.
        val cloud = open("actionType" to "RemoteSaveEdit", "heroIndex" to 2, "id" to "abc", "title" to "Cloud Nec")
        cloud.leftNavigationItems[1].imageButton!!.performClick()
        confirmInput(null)
        cloud.answerSkill(2)
        waitFor { ShadowToast.getTextOfLatestToast() == "保存成功" && cloud.actionType == D2BuildActivity.ActionType.RemoteSaveRead }
        // Cloud saves are keyed in the stub store as user id, then bd, then the build id.
        val save = server.store.userSaves["${user.tmId}/bd/abc"]!!
        assertEquals("Cloud Nec", save.name)
        // The save's stored string converts back to build data carrying the same name.
        assertEquals("Cloud Nec", D2BuildsDao.remoteSaveJsonStrToBuildData(save.string).name)
    }

    @Test
    fun publishASavedBuildThenUpdateIt() {
        // A different phone number keeps this user apart from the default login.
        val user = logIn(value = "13900000002")
        val build = open("actionType" to "LocalRead", "heroIndex" to 1, "id" to "1700000000", "title" to "Zealot")
        // The first right navigation button publishes the build that was opened from the device in
        // read mode.
        build.rightNavigationItems[0].customButton!!.performClick()
        confirmInput(null)
        build.answerSkill(1)
        waitFor { ShadowToast.getTextOfLatestToast() == "投稿成功" }
        val published = server.store.recBuilds.values.single { it.authorId == user.tmId }
        assertEquals("Zealot", published.name)
        // A new publication starts in review. The editor adopts the server's id, switches to
        // MyReleaseRead and now has the ugc_side_favor view.
        assertEquals(BUILD_REVIEWING, published.valid)
        assertEquals(D2BuildActivity.ActionType.MyReleaseRead, build.actionType)
        assertEquals(published.id.toString(), build.id)
        assertTrue(build.findViewById<View>(R.id.ugc_side_favor) != null)

        build.leftNavigationItems[1].imageButton!!.performClick()   // edit
        build.leftNavigationItems[1].imageButton!!.performClick()   // save
        confirmInput("Zealot v2")
        build.answerSkill(1)
        build.answerSkill(1)                                          // the update reads the skills again
        waitFor { server.store.recBuilds[published.id]!!.name == "Zealot v2" }
        // The update renames the existing publication instead of adding a second one for this
        // author.
        assertEquals(1, server.store.recBuilds.values.count { it.authorId == user.tmId })
    }
}
