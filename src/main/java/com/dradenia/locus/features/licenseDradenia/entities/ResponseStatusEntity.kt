/*
 * Plain holder for a response status: a code string, a message and a time value, all starting
 * empty or zero.
 */
package com.dradenia.locus.features.licenseDradenia.entities

class ResponseStatusEntity {
    var responseCode: String = ""
    var message: String = ""
    var time: Long = 0

    override fun toString(): String {
        return "ResponseStatusEntity [responseCode: $responseCode" +
                ", message: $message" +
                ", time: $time]"
    }
}
