package com.dradenia.android.library.accountService.data.network.model

/**
 * Both fields default to empty strings rather than null.
 */
class AsGdprConfirmNetwork {
    /**
     * Firebase ID token to be verified
     */
    var firebaseTokenId: String = ""
    /**
     * Name of product
     */
    var product: String = ""
}
