/*
 * After a successful release, closes the loading dialog and stores the returned id on the
 * activity. It also resets the thumbs-up state, switches the activity to its own-release read mode
 * and shows a toast.
 */
package com.velvotec.d2helper.mainbusiness.community.view.build

import android.widget.Toast
import com.velvotec.tmuikit.fragment.TMLoadingDialog
import java.lang.ref.WeakReference

internal class ReleaseSuccessCallback(
    private val weakSelfRef: WeakReference<D2BuildActivity>,
    private val owner: D2BuildActivity
) : (String) -> Unit {
    override fun invoke(id: String) {
        TMLoadingDialog.dismiss()
        weakSelfRef.get()?.id = id
        // recId is null when the id is not a plain integer: "42" gives 42, "a1" gives null.
        weakSelfRef.get()?.recId = id.toIntOrNull()
        weakSelfRef.get()?.thumbsUp = 0
        weakSelfRef.get()?.isThumbUp = false
        weakSelfRef.get()?.actionType = D2BuildActivity.ActionType.MyReleaseRead
        Toast.makeText(owner, "投稿成功", Toast.LENGTH_SHORT).show()
    }
}
