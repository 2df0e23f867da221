package com.dradenia.android.library.store.data.network.model.dto.purchase

/**
 * DTO for data describing transition of subscription purchase. Similar to
 *
 * @see com.dradenia.android.library.store.data.network.model.dto.purchase.SubsPurchaseParamsDto
 *
 * but this one contains some more details of the transition.
 */
data class SubscriptionTransitionParamsDto(
    /**
     * Subscription product ID
     */
    val productId: String,

    /**
     * External identification of the subscription
     */
    val externalSubsId: String,

    /**
     * Time at which the subscription was granted, in milliseconds since the Epoch.
     */
    var startMillis: Long,

    /**
     * Original expiry, in milliseconds since the Epoch.
     */
    var expiryMillisOriginal: Long,

    /**
     * Expiry of the transited subscription, in milliseconds since the Epoch.
     */
    var expiryMillisTrans: Long,

    /**
     * Code of subscription state.
     *
     * @see PremiumSubsStateDto
     */
    var subscriptionStateTrans: Int = PremiumSubsStateDto.UNDEFINED.code,

    /**
     * Refunded amount of LoCoins, in micros.
     */
    var refundedLoCoinMicros: Long
)
