/*
 * Reuses D2ItemListActivity's screen but supplies D2RuneListFragment as its collection and a
 * localized "runes" title.
 */
package com.velvotec.d2helper.mainbusiness.item.view

import android.os.Bundle
import com.velvotec.tmutils.TMLocalizedStringManager

class D2RuneListActivity : D2ItemListActivity() {
    override fun initialCollectionFragment() {
        collectionFragment = D2RuneListFragment()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(TMLocalizedStringManager.shared().localizedString("runes"))
    }
}
