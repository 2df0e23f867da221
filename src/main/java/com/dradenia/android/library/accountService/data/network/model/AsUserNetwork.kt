package com.dradenia.android.library.accountService.data.network.model

import java.util.Date

/**
 * Date fields stay null until set, while string and list fields default to empty values and are
 * never null.
 */
class AsUserNetwork {
    /**
     * Date of creation of user in system
     */
    var createdAt: Date? = null
    /**
     * Date when user provided GDPR consent
     */
    var gdprLocusGISConfirmedAt: Date? = null
    /**
     * Date when user provided GDPR consent
     */
    var gdprLocusMapConfirmedAt: Date? = null
    /**
     * Firebase identifier
     */
    var userUid: String = ""
    /**
     * Primary email attached to account
     */
    var email: String = ""
    /**
     * All emails attached to account
     */
    var allEmails: List<String> = emptyList()
}
