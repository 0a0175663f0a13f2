/*
 * Models the two outcomes as a closed set, so a when over Success and Failure is exhaustive. A
 * failure keeps the server's code and message, either of which may be null.
 */
package com.velvotec.d2helper.mainbusiness.community.view.build

/**
 * Outcome of a build save or release on the account host (`d2/user/add-save`, `d2/user/update-build`).
 * A success carries the server reply, whose `data.id` is the id the build is stored under.
 */
sealed class D2RequestResult {
    class Success(val data: Reply) : D2RequestResult()
    class Failure(val code: String?, val message: String?) : D2RequestResult()

    class Reply(val data: IdData?)
    class IdData(val id: String?)

    companion object {
        /** The account host's code for a login that is no longer valid. */
        const val AuthorizationExpirationCode = "1005"
    }
}
