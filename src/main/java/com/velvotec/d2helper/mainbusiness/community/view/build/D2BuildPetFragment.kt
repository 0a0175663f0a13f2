/*
 * Supplies a pet equipment screen by inflating its own layout and overriding the two position maps
 * inherited from D2BuildPlayerFragment, so only the main hand, off hand, head and torso slots are
 * wired to image buttons and text labels.
 */
package com.velvotec.d2helper.mainbusiness.community.view.build

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.velvotec.d2helper.R
import com.velvotec.d2helper.mainbusiness.community.model.D2ItemPosition

class D2BuildPetFragment : D2BuildPlayerFragment() {

    /**
     * Each lazy map calls findViewById through the nullable view on its first read and keeps that
     * result, so it must first be read after onCreateView has returned; a read before then would
     * cache null entries for good.
     */
    override val positionBtns by lazy {
        mapOf(
            Pair(D2ItemPosition.MainHand, view?.findViewById<ImageView>(R.id.main_hand)),
            Pair(D2ItemPosition.OffHand, view?.findViewById<ImageView>(R.id.off_hand)),
            Pair(D2ItemPosition.Head, view?.findViewById<ImageView>(R.id.head)),
            Pair(D2ItemPosition.Torsor, view?.findViewById<ImageView>(R.id.torso))
        )
    }
    override val positionTextLabels by lazy {
        mapOf(
            Pair(D2ItemPosition.MainHand, view?.findViewById<TextView>(R.id.main_hand_textView)),
            Pair(D2ItemPosition.OffHand, view?.findViewById<TextView>(R.id.off_hand_textView)),
            Pair(D2ItemPosition.Head, view?.findViewById<TextView>(R.id.head_textView)),
            Pair(D2ItemPosition.Torsor, view?.findViewById<TextView>(R.id.torso_textView))
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.build_pet_layout, container, false)
    }

}
