/*
 * Builds a dialog that lets the user pick one build-slot entry. showInContext loads the candidates
 * off the main thread, one id at a time, and joins them in the order of the ids. Back on the main
 * thread it applies the caller's filter. If nothing is left it shows a toast; otherwise it creates
 * the fragment, sets its title, candidates and callback, and shows it. loadCandidates and
 * subclassItems read local data first. When that data is empty they suspend until the sync
 * callback resumes them with the synced list. A tap on a row hands the chosen candidate to the
 * callback.
 */
package com.velvotec.d2helper.mainbusiness.community.view.build

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.velvotec.d2helper.R
import com.velvotec.d2helper.mainbusiness.item.model.D2ItemDao
import com.velvotec.d2helper.mainbusiness.item.model.D2ItemRequestManager
import com.velvotec.d2helper.mainbusiness.item.model.D2ItemUtils
import com.velvotec.d2helper.mainbusiness.model.ItemEntity
import com.velvotec.tmutils.TMUtils
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * The seven arguments, in order: two entities (the selector passes the same candidate entity for
 * both), the source id, the icon, the runes of a runeword, an array holding the entry id, and the
 * rune ids.
 */
typealias D2ItemInsertMethod = (
    GenericEntity<String, String>?, GenericEntity<String, String>?,
    String, String, ArrayList<GenericEntity<String, String>>?, Array<Int>, Array<Int>
) -> Unit

/**
 * Picks one entry for a build slot from the local item data (synced from the server when nothing is
 * stored yet). `ids` are item subclass ids, or "runewords" for the runeword list. The pick is handed
 * to insertMethod as (name, entry, source id, icon, runes of a runeword, [entry id], rune ids).
 */
class D2D2ItemSelectorFragment : DialogFragment() {

    /**
     * One dialog row. entity holds the id and the shown name, and sourceId is the id the row was
     * loaded for ("runewords" or a subclass). inserts and insertIds are the runeword's runes in
     * order; for plain items they are null and empty.
     */
    class Candidate(
        val entity: GenericEntity<String, String>,
        val sourceId: String,
        val icon: String,
        val inserts: ArrayList<GenericEntity<String, String>>?,
        val insertIds: Array<Int>,
    )

    private var title = ""
    /**
     * Set by showInContext before show(). Its order is the order of the rows, so the dialog's
     * index which maps straight to a candidate.
     */
    private var candidates: List<Candidate> = listOf()
    private var insertMethod: D2ItemInsertMethod? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Nothing to pick after a recreation: the candidates and the callback are not kept.
        if (insertMethod == null) dismissAllowingStateLoss()
        // The rows are the candidates' shown names. The dialog dismisses itself after a tap, and
        // cancel only dismisses.
        return AlertDialog.Builder(requireContext(), R.style.TMDialog)
            .setTitle(title)
            .setItems(candidates.map { it.entity.value() }.toTypedArray()) { _, which ->
                val c = candidates[which]
                // The entry id is parsed back to Int from the entity's string id, and a
                // non-numeric id becomes 0. For example, "27" gives arrayOf(27).
                insertMethod?.invoke(c.entity, c.entity, c.sourceId, c.icon, c.inserts,
                    arrayOf(c.entity.id().toIntOrNull() ?: 0), c.insertIds)
            }
            .setNegativeButton("取消", null)
            .create()
    }

    companion object {
        /** [multipleSelect] is false at every caller: one entry is picked. [filter] may trim the list. */
        fun showInContext(
            multipleSelect: Boolean,
            context: Context,
            title: String,
            ids: Array<String>,
            insertMethod: D2ItemInsertMethod,
            filter: (List<Candidate>) -> List<Candidate>,
        ) {
            // Without a FragmentActivity nothing can host the dialog, so the call returns without
            // doing anything.
            val activity = context as? FragmentActivity ?: return
            GlobalScope.launch {
                // The ids load one after another, and each may wait on a sync. Their lists join in
                // the order of the ids: ["runes", "runewords"] lists all runes before all
                // runewords.
                val list = ids.flatMap { loadCandidates(it) }
                // Toasts and fragment transactions below need the main thread.
                TMUtils.runBlockInMainThread {
                    // The activity may have finished while loading; in that case nothing is shown.
                    if (activity.isFinishing) return@runBlockInMainThread
                    // The filter gets the full loaded list. The dialog shows whatever it returns,
                    // in the order it returns it.
                    val shown = filter(list)
                    // An empty result (nothing stored, nothing synced, or everything filtered out)
                    // ends in a short retry-later toast instead of an empty dialog.
                    if (shown.isEmpty()) {
                        Toast.makeText(activity, "暂无数据，请稍后重试", Toast.LENGTH_SHORT).show()
                        return@runBlockInMainThread
                    }
                    // The fields are set directly on the new instance, not through arguments,
                    // which is why a recreated instance has nothing to show.
                    D2D2ItemSelectorFragment().also {
                        it.title = title
                        it.candidates = shown
                        it.insertMethod = insertMethod
                    }.show(activity.supportFragmentManager, "D2D2ItemSelectorFragment")
                }
            }
        }

        private suspend fun loadCandidates(id: String): List<Candidate> {
            // Only the exact string "runewords" selects the runeword list; every other id is
            // treated as an item subclass.
            if (id == "runewords") {
                // Stored runewords are used when any exist. Only when none are stored does it sync
                // and wait, and a null sync result becomes an empty list.
                val rws = D2ItemDao.getLocalRunewords().ifEmpty {
                    suspendCoroutine { c -> D2ItemUtils.syncRemoteRunewordsListToLocal { l, _ -> c.resume(l ?: listOf()) } }
                }
                // The runes subclass is loaded once, so each runeword's rune ids can be matched to
                // rune items.
                val runes = subclassItems("runes")
                // Runewords without an id are dropped.
                return rws.mapNotNull { rw ->
                    val rwId = rw.id ?: return@mapNotNull null
                    // Rune ids may be separated by '-' or ',', and blank or non-numeric parts are
                    // skipped. For example, "30-31, 32" gives [30, 31, 32].
                    val runeIds = rw.runeIds?.split("-", ",")?.mapNotNull { it.trim().toIntOrNull() } ?: listOf()
                    // One slot per rune id, null where no stored rune has that id, so runeItems
                    // lines up index for index with runeIds.
                    val runeItems = runeIds.map { rid -> runes.firstOrNull { it.id == rid } }
                    // The icon is that of the first rune. It is empty when there are no ids or
                    // when the first id has no stored rune, and unmatched runes get an empty name.
                    Candidate(GenericEntity(rwId.toString(), rw.name?.value() ?: ""), id,
                        runeItems.firstOrNull()?.icon ?: "",
                        ArrayList(runeIds.mapIndexed { i, rid -> GenericEntity(rid.toString(), runeItems[i]?.name?.value() ?: "") }),
                        runeIds.toTypedArray())
                }
            }
            // For plain items, a missing id becomes "0", a missing name or icon becomes empty, and
            // there are no runes.
            return subclassItems(id).map {
                Candidate(GenericEntity((it.id ?: 0).toString(), it.name?.value() ?: ""), id, it.icon ?: "", null, arrayOf())
            }
        }

        /** The stored items of a subclass; synced from the server first when none are stored. */
        internal suspend fun subclassItems(subclass: String): List<ItemEntity> {
            val method = D2ItemRequestManager.ItemListFetchMethod.subclass
            // The local list is used whenever it has any item; the server is asked only when it is
            // empty.
            return D2ItemDao.getLocalItems(method, subclass).ifEmpty {
                // Suspends until the sync callback resumes it, flattening the synced sets into one
                // list (null becomes empty). The callback must be called exactly once: a second
                // resume throws, and none leaves the load waiting.
                suspendCoroutine { c ->
                    D2ItemUtils.syncRemoteItemsToLocal(method, subclass) { sets, _ ->
                        c.resume(sets?.flatMap { it.items } ?: listOf())
                    }
                }
            }
        }
    }
}
