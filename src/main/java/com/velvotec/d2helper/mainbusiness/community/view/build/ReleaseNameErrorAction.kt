/*
 * Reports a missing release name to fail, with no error code.
 */
package com.velvotec.d2helper.mainbusiness.community.view.build

internal class ReleaseNameErrorAction(val fail: ((errorCode: String?, msg: String) -> Unit)?): () -> Unit {
    override fun invoke() = fail?.invoke(null, "名称错误，请重试") ?: Unit
}
