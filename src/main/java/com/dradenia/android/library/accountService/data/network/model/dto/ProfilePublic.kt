/*
 * Immutable public profile data: the picture URL is required, while the language code may be null.
 */
package com.dradenia.android.library.accountService.data.network.model.dto

data class ProfilePublic(
    val uid: String,
    val name: String,
    val profilePictureUrl: String,
    val langCode: String?
)
