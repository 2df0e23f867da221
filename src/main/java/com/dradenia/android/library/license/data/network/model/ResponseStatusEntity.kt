package com.dradenia.android.library.license.data.network.model

/**
 * Detailed entity used on server side. This data class is automatically serialized
 * from JSON to object.
 */
class ResponseStatusEntity {

    /** response status code */
    var responseCode = ""
    /** server message */
    var message = ""
    /** server time */
    var time: Long = 0L

    /**
     * Time prints as a raw number; this class does not fix its unit.
     */
    override fun toString(): String {
        return "ResponseStatusEntity [responseCode: $responseCode, " +
                "message: $message, time: $time]"
    }
}
