/*
 * Reports a missing update id to fail, with no error code.
 */
package com.velvotec.d2helper.mainbusiness.community.view.build

internal class ReleaseInvalidIdAction(val fail: ((errorCode: String?, msg: String) -> Unit)?): () -> Unit {
    override fun invoke() = fail?.invoke(null, "数据异常，请重试") ?: Unit
}
