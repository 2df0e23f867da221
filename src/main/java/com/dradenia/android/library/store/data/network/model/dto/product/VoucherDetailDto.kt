/*
 * Describes a voucher: code, name, string type, Float LoCoin amount and an optional premium item.
 */
package com.dradenia.android.library.store.data.network.model.dto.product

data class VoucherDetailDto(
    val voucherCode: String,
    val name: String,
    val voucherType: String,
    val loCoins: Float,
    val premiumItem: PremiumItemDto?
)
