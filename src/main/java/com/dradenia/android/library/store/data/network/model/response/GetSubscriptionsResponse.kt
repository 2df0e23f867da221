/*
 * Holds a server reply that pairs the user's premium subscriptions with a response status. Both
 * values are filled in by assigning to the fields after construction, and the list stays null
 * until that happens.
 */
package com.dradenia.android.library.store.data.network.model.response

import com.dradenia.android.library.store.data.network.model.dto.StatusEntityDto
import com.dradenia.android.library.store.data.network.model.dto.purchase.PremiumSubscriptionDto

/**
 * The class has only mutable fields and a no-argument constructor, so an instance starts empty.
 */
class GetSubscriptionsResponse {

    /** list of user premium subscriptions */
    var userPremiumSubscriptions: List<PremiumSubscriptionDto>? = null

    /** response status */
    lateinit var responseStatus: StatusEntityDto

    /**
     * This reads the lateinit status, so it throws if the status was never assigned; a null list
     * prints as "null".
     */
    override fun toString(): String {
        return "ValidatePurchaseResponse[" +
                "userPremiumSubscriptions: $userPremiumSubscriptions, " +
                "responseStatus: $responseStatus]"
    }
}
