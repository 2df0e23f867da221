/*
 * Response model whose single field is an array of ProfilePublic entries.
 */
package com.dradenia.android.library.accountService.data.network.model.response

import com.dradenia.android.library.accountService.data.network.model.dto.ProfilePublic

data class ProfilesPublic(
    val profiles: Array<ProfilePublic>
)
