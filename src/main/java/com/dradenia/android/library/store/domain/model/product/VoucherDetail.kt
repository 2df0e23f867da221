package com.dradenia.android.library.store.domain.model.product

/**
 * Class holding information about voucher.
 */
@Suppress("KDocUnresolvedReference")
data class VoucherDetail(
    val voucherCode: String,
    val name: String,
    val type: String,
    val loCoins: Float,
    val premiumItem: ProductDefinition?
)
