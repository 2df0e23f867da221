package com.dradenia.android.library.store.data.network.model.dto.purchase

/**
 * DTO for redeeming voucher codes
 */
data class RedeemVoucherParamsDto(
    /**
     * Serialized specific purchase object payload
     */
    val payload: String,
    /**
     * Voucher code to be redeemed
     */
    val voucherCode: String,
    /**
     * Package name whose voucher is redeemed.
     */
    val packageName: String
)
