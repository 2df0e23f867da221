/*
 * Holds a server reply that lists loCoins product payments together with a response status. The
 * payments array is null until it is assigned, and the status must be set before anything reads
 * it.
 */
package com.dradenia.android.library.store.data.network.model.response

import com.dradenia.android.library.store.data.network.model.dto.StatusEntityDto
import com.dradenia.android.library.store.data.network.model.dto.purchase.LoCoinProductPaymentDto

/**
 * A no-argument holder that is filled by assigning to its fields after construction.
 */
class PendingPurchasesResponse {

    /** list of loCoins product payments */
    var loCoinProductPayments: Array<LoCoinProductPaymentDto>? = null

    /** server response state */
    lateinit var responseStatus: StatusEntityDto

    /**
     * Payments are joined with joinToString, which uses ", " between elements; this gives readable
     * text rather than an array identity. A null array shows "null", and reading an unset status
     * throws.
     */
    override fun toString(): String {
        return "PendingPurchasesResponse[" +
                "loCoinProductPayments: ${loCoinProductPayments?.joinToString()}, " +
                "responseStatus: $responseStatus" +
                "]"
    }
}
