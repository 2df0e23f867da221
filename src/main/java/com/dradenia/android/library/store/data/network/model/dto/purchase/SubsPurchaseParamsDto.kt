package com.dradenia.android.library.store.data.network.model.dto.purchase

/**
 * DTO for data which are necessary at the time of processing
 * subscription purchase at the server-side.
 */
data class SubsPurchaseParamsDto(
    /**
     * Serialized specific purchase object payload
     */
    val payload: String,
    /**
     * Subscription product ID
     */
    val productId: String,
    /**
     * Unique identification of the subscription purchase
     */
    val subsPurchaseUniqueId: String,
    /**
     * Package name of the application.
     */
    val packageName: String
)
