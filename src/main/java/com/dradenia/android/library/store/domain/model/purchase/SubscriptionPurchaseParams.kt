package com.dradenia.android.library.store.domain.model.purchase

/**
 * Instance of input parameters for subscription purchasing.
 */
data class SubscriptionPurchaseParams(

    /**
     * Optional payload.
     */
    val payload: String,

    /**
     * Product ID to buy.
     */
    val productId: String,

    /**
     * Unique purchase ID.
     */
    val subsPurchaseUniqueId: String,

    /**
     * Package name of app.
     */
    val packageName: String
)
