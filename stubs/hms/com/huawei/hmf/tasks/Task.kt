// Stand-in for Huawei Mobile Services (HMS Core account kit, app update and the hmf tasks API),
// which no package registry serves. Written for this project from the app's own callers, not from
// the SDK. No Huawei service exists here: every request fails or finds nothing.
package com.huawei.hmf.tasks

/**
 * An already finished task: either successful with [result] or failed with [exception].
 * Listeners run at once, on the caller's thread.
 */
class Task<TResult> private constructor(
    val result: TResult?,
    val exception: Exception?,
) {
    /**
     * Tasks here are born finished; HMS tasks can also be pending or cancelled, which count as
     * unsuccessful.
     */
    val isSuccessful: Boolean get() = exception == null

    fun addOnSuccessListener(listener: OnSuccessListener<in TResult>): Task<TResult> {
        if (isSuccessful) listener.onSuccess(result)
        return this
    }

    fun addOnFailureListener(listener: OnFailureListener): Task<TResult> {
        exception?.let { listener.onFailure(it) }
        return this
    }

    companion object {
        internal fun <T> failed(exception: Exception): Task<T> = Task(null, exception)
        internal fun <T> succeeded(result: T): Task<T> = Task(result, null)
    }
}

fun interface OnSuccessListener<TResult> {
    fun onSuccess(result: TResult?)
}

fun interface OnFailureListener {
    fun onFailure(e: Exception)
}
