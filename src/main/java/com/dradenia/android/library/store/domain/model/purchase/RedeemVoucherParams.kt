package com.dradenia.android.library.store.domain.model.purchase

import com.dradenia.android.library.store.domain.model.product.ProductDefinition

/**
 * Instance of input parameters for redeeming voucher.
 */
data class RedeemVoucherParams(

    /**
     * Optional payload.
     */
    val payload: String,

    /**
     * Voucher code
     */
    val voucherCode: String,

    /**
     * Package name for distribution.
     */
    val packageName: String,

    /**
     * Instance of [ProductDefinition] to buy.
     */
    val product: ProductDefinition,
)
