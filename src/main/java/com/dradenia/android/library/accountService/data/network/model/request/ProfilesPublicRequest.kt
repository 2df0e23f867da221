/*
 * Request model that carries an array of uids for a public-profiles call.
 */
package com.dradenia.android.library.accountService.data.network.model.request

data class ProfilesPublicRequest(
    val uids: Array<String>
)
