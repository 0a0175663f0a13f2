package com.velvotec.d2helper.mainbusiness.setting

import androidx.fragment.app.Fragment

/** The "my" tab (filled by a later issue); isDebug picks the `_test` home files, off in this build. */
class D2SettingFragment : Fragment() {
    companion object {
        fun isDebug(): Boolean = false
    }
}
