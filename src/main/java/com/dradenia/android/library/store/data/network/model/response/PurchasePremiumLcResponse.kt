/*
 * Holds a server reply to a purchase made with loCoins: a single product payment together with a
 * response status. The payment is null until it is assigned, and the status needs assignment
 * before it is read.
 */
package com.dradenia.android.library.store.data.network.model.response

import com.dradenia.android.library.store.data.network.model.dto.StatusEntityDto
import com.dradenia.android.library.store.data.network.model.dto.purchase.LoCoinProductPaymentDto

/**
 * A no-argument holder with only mutable state.
 */
class PurchasePremiumLcResponse {

    /** loCoins product payment */
    var loCoinProductPayment: LoCoinProductPaymentDto? = null

    /** server response state */
    lateinit var responseStatus: StatusEntityDto

    /**
     * A missing payment prints as "null", while a status that was never assigned throws when this
     * method reads it.
     */
    override fun toString(): String {
        return "PremiumItemEntity[" +
                "loCoinProductPayment: $loCoinProductPayment, " +
                "responseStatus: $responseStatus" +
                "]"
    }
}
