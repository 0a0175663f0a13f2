/*
 * Failure callback body that calls fail with no error code. If no message arrived, it uses the
 * localized networkError2 text instead.
 */
package com.velvotec.d2helper.mainbusiness.community.view.build

import com.velvotec.tmutils.TMLocalizedStringManager

internal class ReleaseFailureAction(val fail: ((errorCode: String?, msg: String) -> Unit)?, val msg: String?): () -> Unit {
    override fun invoke() = fail?.invoke(null, msg ?: TMLocalizedStringManager.shared().localizedString("networkError2")) ?: Unit
}
