/*
 * Holds one ID token string, which stays empty until a caller assigns it.
 */
package com.dradenia.android.library.accountService.data.network.model

class AsUserIdToken {
    var idToken: String = ""
}
