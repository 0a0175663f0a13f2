/*
 * Shows a character's equipped items as slot images with per-slot labels, socket decorations,
 * insert and delete buttons and a tips label, and passes taps on to callbacks the owner assigns.
 * Views are looked up lazily into maps keyed by D2ItemPosition, so each map is built on first use
 * and the setters only work once the view exists. The owner fills slots through setImage/setImages
 * and setPositionText/setPositionTexts, then calls updateInsertButtons and updateDeleteButtons,
 * whose result depends on whether a slot already shows an image. onViewCreated connects each view
 * to the matching callback field, which is read at tap time.
 */
package com.velvotec.d2helper.mainbusiness.community.view.build

import android.graphics.Color
import android.os.Bundle
import android.text.Html
import android.text.Spanned
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import com.velvotec.d2helper.DXUIParameterHelper
import com.velvotec.d2helper.R
import com.velvotec.d2helper.mainbusiness.community.model.D2BuildsDao
import com.velvotec.d2helper.mainbusiness.community.model.D2ItemPosition
import com.velvotec.d2helper.mainbusiness.community.view.D2BuildDecoImageView
import com.velvotec.d2helper.utils.D2Color
import com.velvotec.d2helper.utils.D2FileUtils
import com.velvotec.tmuikit.util.TMUIUtils
import com.velvotec.tmuikit.util.tm_renderColor

open class D2BuildPlayerFragment: androidx.fragment.app.Fragment() {

    /**
     * Text parts for one slot's label: the item name, a color key passed to
     * D2Color.itemColorRawString, fixed tips and user-editable tips, each drawn in its own color
     * by generateAttributedString.
     */
    class PositionText (val name: String, val color: String, val constTips: String, val editableTips: String)

    /**
     * Invoked in onViewCreated before any click listener is attached, so the owner can fill the
     * views as soon as they exist.
     */
    var onViewCreatedBlock: (() -> Unit)? = null
    /**
     * Tap callbacks are read when the tap happens, so assigning or replacing one after the view is
     * created still takes effect, and a null one makes the tap do nothing.
     */
    var clickBlock: ((D2ItemPosition) -> Unit)? = null
    var insertClickBlock: ((D2ItemPosition) -> Unit)? = null
    var deleteClickBlock: ((D2ItemPosition) -> Unit)? = null
    var tipEditClickBlock: (() -> Unit)? = null
    var positionTipEditClickBlock: ((D2ItemPosition) -> Unit)? = null

    private val tipsLabel by lazy { view?.findViewById<TextView>(R.id.tips_textView) }
    /**
     * Each lazy map calls findViewById once and keeps the result, so its first access must come
     * after onCreateView, or every entry stays null. Its key set also decides which positions
     * setImages and onViewCreated visit.
     */
    protected open val positionBtns: Map<D2ItemPosition, ImageView?> by lazy {
        mapOf(
            D2ItemPosition.MainHand to view?.findViewById<ImageView>(R.id.main_hand),
            D2ItemPosition.OffHand to view?.findViewById<ImageView>(R.id.off_hand),
            D2ItemPosition.Head to view?.findViewById<ImageView>(R.id.head),
            D2ItemPosition.Torsor to view?.findViewById<ImageView>(R.id.torso),
            D2ItemPosition.Hands to view?.findViewById<ImageView>(R.id.hands),
            D2ItemPosition.Neck to view?.findViewById<ImageView>(R.id.neck),
            D2ItemPosition.LFinger to view?.findViewById<ImageView>(R.id.left_finger),
            D2ItemPosition.RFinger to view?.findViewById<ImageView>(R.id.right_finger),
            D2ItemPosition.Waist to view?.findViewById<ImageView>(R.id.waist),
            D2ItemPosition.Feet to view?.findViewById<ImageView>(R.id.feet)
        )
    }
    /**
     * Only these four positions have decoration views, so setSlots and setImage change no
     * decorations for any other position.
     */
    private val slotsImageView: Map<D2ItemPosition, D2BuildDecoImageView?> by lazy {
        mapOf(
            D2ItemPosition.MainHand to view?.findViewById<D2BuildDecoImageView>(R.id.main_hand_deco),
            D2ItemPosition.OffHand to view?.findViewById<D2BuildDecoImageView>(R.id.off_hand_deco),
            D2ItemPosition.Head to view?.findViewById<D2BuildDecoImageView>(R.id.head_deco),
            D2ItemPosition.Torsor to view?.findViewById<D2BuildDecoImageView>(R.id.torso_deco)
        )
    }
    protected open val positionTextLabels: Map<D2ItemPosition, TextView?> by lazy {
        mapOf(
            D2ItemPosition.MainHand to view?.findViewById<TextView>(R.id.main_hand_textView),
            D2ItemPosition.OffHand to view?.findViewById<TextView>(R.id.off_hand_textView),
            D2ItemPosition.Head to view?.findViewById<TextView>(R.id.head_textView),
            D2ItemPosition.Torsor to view?.findViewById<TextView>(R.id.torso_textView),
            D2ItemPosition.Hands to view?.findViewById<TextView>(R.id.hands_textView),
            D2ItemPosition.Neck to view?.findViewById<TextView>(R.id.neck_textView),
            D2ItemPosition.LFinger to view?.findViewById<TextView>(R.id.left_finger_textView),
            D2ItemPosition.RFinger to view?.findViewById<TextView>(R.id.right_finger_textView),
            D2ItemPosition.Waist to view?.findViewById<TextView>(R.id.waist_textView),
            D2ItemPosition.Feet to view?.findViewById<TextView>(R.id.feet_textView)
        )
    }
    /**
     * Only OffHand has a delete button, so updateDeleteButtons touches just that slot.
     */
    private val deleteButtons: Map<D2ItemPosition, ImageButton?> by lazy {
        mapOf(
            D2ItemPosition.OffHand to view?.findViewById<ImageButton>(R.id.off_hand_close)
        )
    }
    private val insertButtons: Map<D2ItemPosition, Button?> by lazy {
        mapOf(
            D2ItemPosition.MainHand to view?.findViewById<Button>(R.id.main_hand_insert),
            D2ItemPosition.OffHand to view?.findViewById<Button>(R.id.off_hand_insert),
            D2ItemPosition.Head to view?.findViewById<Button>(R.id.head_insert),
            D2ItemPosition.Torsor to view?.findViewById<Button>(R.id.torso_insert)
        )
    }
    /**
     * Unlike the maps, this is looked up on every access, so it returns null whenever the fragment
     * has no view.
     */
    private val editTipButton: ImageButton? get() {
        return view?.findViewById<ImageButton>(R.id.build_edit_tip_btn)
    }

    fun showEdit(show: Boolean) {
        if (show) {
            editTipButton?.visibility = View.VISIBLE
            var image = this.resources.let {
                ResourcesCompat.getDrawable(it, R.drawable.edit, null)
            }?.tm_renderColor(Color.parseColor(DXUIParameterHelper.shared.buttonColor))
            // Bounds are in pixels and must be set, because setCompoundDrawables draws nothing
            // without them. All labels share this one drawable instance.
            image?.setBounds(0, 0, 44, 44)
            for ((_, v) in positionTextLabels) {
                v?.setCompoundDrawables(null, null, image, null)
                v?.compoundDrawablePadding = TMUIUtils.DPToPX(12.0F)
            }
        } else {
            editTipButton?.visibility = View.INVISIBLE
            for ((_, v) in positionTextLabels) {
                v?.setCompoundDrawables(null, null, null, null)
            }
        }
    }

    /**
     * A null icon clears the slot image. Otherwise a bitmap that getLocalBitmap returns directly
     * is applied at once. Decorations are replaced in both cases.
     */
    fun setImage(icon: String?, slots: Array<String>, position: D2ItemPosition) {
        if (icon == null) {
            positionBtns[position]?.setImageDrawable(null)
        } else {
            // The callback delivers the bitmap when it is not available right away
            D2FileUtils.getLocalBitmap("items", icon) { bitmap ->
                if (bitmap != null)
                    positionBtns[position]?.setImageBitmap(bitmap)
            }?.let { bitmap ->
                positionBtns[position]?.setImageBitmap(bitmap)
            }
        }
        slotsImageView[position]?.setDecos(slots)
    }

    fun setSlots(slots: Array<String>, position: D2ItemPosition) {
        slotsImageView[position]?.setDecos(slots)
    }

    /**
     * Walks every position in positionBtns rather than the keys of images, so a position missing
     * from images has its image cleared and its decorations set to an empty array.
     */
    fun setImages(images: Map<D2ItemPosition, Pair<String?, Array<String>>>) {
        positionBtns.forEach { (k, _) ->
            setImage(images[k]?.first, images[k]?.second ?: arrayOf(), k)
        }
    }

    fun setPositionText(data: PositionText?, position: D2ItemPosition) {
        // Returns without changing anything when positionInfo has no name for the position or the
        // label view does not exist.
        val pName = D2BuildsDao.positionInfo[position]?.name?.value() ?: return
        val v = positionTextLabels[position] ?: return
        // A null entry or an empty name hides the label with GONE, so it takes up no layout space.
        if (data != null && data.name.isNotEmpty()) {
            v.text = generateAttributedString(pName, data)
            v.visibility = View.VISIBLE
        } else {
            v.text = ""
            v.visibility = View.GONE
        }
    }

    /**
     * Visits every position known to positionInfo, so any position absent from positionData is
     * hidden.
     */
    fun setPositionTexts(positionData: Map<D2ItemPosition, PositionText?>, tips: String) {
        D2BuildsDao.positionInfo.forEach { (k, _) ->
            setPositionText(positionData[k], k)
        }
        tipsLabel?.text = tips
        tipsLabel?.visibility = if (tips.isEmpty()) View.GONE else View.VISIBLE
    }

    /**
     * Same tips handling as setPositionTexts, without touching the slot labels.
     */
    fun setTips(tips: String) {
        tipsLabel?.text = tips
        tipsLabel?.visibility = if (tips.isEmpty()) View.GONE else View.VISIBLE
    }

    fun updateDeleteButtons(show: Boolean) {
        deleteButtons.forEach { (k, _) ->
            updateDeleteButton(show, k)
        }
    }

    /**
     * The button shows only when show is true and the slot's image view already has a drawable, so
     * call this after setImage. A bitmap that arrives later through the getLocalBitmap callback
     * does not update it.
     */
    fun updateDeleteButton(show: Boolean, position: D2ItemPosition) {
        val button = positionBtns[position]
        val icon = button?.drawable
        deleteButtons[position]?.let {
            it.visibility = if (show && icon != null) View.VISIBLE else View.GONE
        }
    }

    fun updateInsertButtons(show: Boolean) {
        insertButtons.forEach { (k, _) ->
            updateInsertButton(show, k)
        }
    }

    /**
     * Same rule as updateDeleteButton: an insert button appears only over a slot that already
     * shows an image, and only for the four positions in insertButtons.
     */
    fun updateInsertButton(show: Boolean, position: D2ItemPosition) {
        val button = positionBtns[position]
        val icon = button?.drawable
        insertButtons[position]?.let {
            it.visibility = if (show && icon != null) View.VISIBLE else View.GONE
        }
    }
    
    /**
     * Builds one line: the slot name with a full-width colon, then the item name, the constant
     * tips and the editable tips. Each part sits in its own font tag, and the item name's color
     * comes from D2Color.itemColorRawString(data.color).
     */
    private fun generateAttributedString(pName: String, data: PositionText): Spanned {
        return Html.fromHtml("<font color='#ECE0C8'>" + pName + "：</font>" +
                "<font color='"+ D2Color.itemColorRawString(data.color) +"'>" + data.name +"</font> " +
                "<font color='#FFFFFF'>" + data.constTips + "</font> "+
                "<font color='#ADFF2F'>" + data.editableTips + "</font>", Html.FROM_HTML_MODE_LEGACY)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.build_player_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        onViewCreatedBlock?.invoke()

        // Listeners reach the fragment only through this weak reference, so a listener that
        // outlives the fragment does nothing instead of calling into it.
        val thisRef = java.lang.ref.WeakReference(this)

        editTipButton?.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.edit, null)?.tm_renderColor(Color.parseColor(DXUIParameterHelper.shared.buttonColor)))
        editTipButton?.setOnClickListener {
            thisRef.get()?.tipEditClickBlock?.invoke()
        }

        // Each loop iteration captures its own key, so every listener reports the position it was
        // attached for.
        for ((k, v) in insertButtons) {
            v?.setOnClickListener {
                thisRef.get()?.insertClickBlock?.invoke(k)
            }
        }

        for ((k, v) in deleteButtons) {
            v?.setOnClickListener {
                thisRef.get()?.deleteClickBlock?.invoke(k)
            }
        }

        for ((k, v) in positionBtns) {
            v?.setOnClickListener {
                thisRef.get()?.clickBlock?.invoke(k)
            }
        }

        for ((k, v) in positionTextLabels) {
            v?.setOnClickListener {
                thisRef.get()?.positionTipEditClickBlock?.invoke(k)
            }
        }
    }
}
