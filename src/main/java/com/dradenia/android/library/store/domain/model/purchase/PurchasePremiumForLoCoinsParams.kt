package com.dradenia.android.library.store.domain.model.purchase

import com.dradenia.android.library.store.domain.model.product.ProductDefinition

/**
 * Instance of input parameters for purchase of premium product by using LoCoins.
 */
data class PurchasePremiumForLoCoinsParams(

    /**
     * Instance of [ProductDefinition] to buy.
     */
    val product: ProductDefinition,

    /**
     * Optional payload.
     */
    val payload: String,
)
