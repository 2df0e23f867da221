/*
 * Holds a server reply to purchase validation: a single premium subscription together with a
 * response status. The subscription is a single nullable object, not a list, and it stays null
 * until it is assigned.
 */
package com.dradenia.android.library.store.data.network.model.response

import com.dradenia.android.library.store.data.network.model.dto.StatusEntityDto
import com.dradenia.android.library.store.data.network.model.dto.purchase.PremiumSubscriptionDto

/**
 * A no-argument holder whose fields are set by assignment.
 */
class ValidatePurchaseResponse {

    /** premium subscription */
    var userPremiumSubscriptions: PremiumSubscriptionDto? = null

    /** response status */
    lateinit var responseStatus: StatusEntityDto

    /**
     * A missing subscription prints as "null", and this method throws if the lateinit status was
     * never set.
     */
    override fun toString(): String {
        return "ValidatePurchaseResponse[" +
                "userPremiumSubscriptions: $userPremiumSubscriptions, " +
                "responseStatus: $responseStatus]"
    }
}
