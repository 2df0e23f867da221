/*
 * Groups a payload, a flag for computing the transition in Google Play, the current subscriptions'
 * transition parameters and the next subscription's.
 */
package com.dradenia.android.library.store.data.network.model.dto.purchase

data class PrePurchaseResultParamsDto(
    val payload: String,
    val computeTransitionInGooglePlay: Boolean,
    val currentSubsParams: List<SubscriptionTransitionParamsDto>,
    val nextSubsParams: SubscriptionTransitionParamsDto
)
