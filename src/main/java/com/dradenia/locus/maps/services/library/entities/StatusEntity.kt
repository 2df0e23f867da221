/*
 * Pairs the outcome of a call with its error code; a new instance reads as FAILURE with an empty
 * code.
 */
package com.dradenia.locus.maps.services.library.entities

class StatusEntity {

    /**
     * State of an overall communication.
     */
    var state: State = State.FAILURE

    /**
     * Error code.
     */
    var errorCode: String = ""

    override fun toString() =
            "StatusEntity(" +
                    "state=$state" +
                    ", errorCode='$errorCode'" +
                    ")"
}
