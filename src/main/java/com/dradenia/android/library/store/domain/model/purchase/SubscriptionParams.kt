package com.dradenia.android.library.store.domain.model.purchase

/**
 * Subscription parameters
 * @param productId subscription product ID
 * @param externalSubsId external Subscription ID
 * @param startMillis subscription start time
 * @param expiryMillisOriginal subscription expiry time for access. after this time subscription is gone
 * @param expiryMillisTrans subscription expiry time in UI. if is different than 0 then
 * this valid time should be displayed to user.
 * @param subscriptionStateTrans origin user subscription state
 */
data class SubscriptionParams(

    /**
     * Product ID
     */
    var productId: String,

    /**
     * External subscription ID
     */
    var externalSubsId: String,

    /**
     * Start time
     */
    var startMillis: Long,

    /**
     * Original expiry time. Every subscription has this value. It expires entirely after this value and app has to finish all running activities that are based on certain subscription
     */
    var expiryMillisOriginal: Long,

    /**
     * Transient expiry time. This is value that is displayed to user. The difference between [expiryMillisOriginal] is usually some grace time and transient state. Transient state is valid until first payment for new subscription is processed
     */
    var expiryMillisTrans: Long,

    /**
     * Origin state of subscription
     */
    var subscriptionStateTrans: SubscriptionState,

    /**
     * Amount of refunded LoCoin-Micros
     */
    var refundedLoCoinMicros: Long
)
