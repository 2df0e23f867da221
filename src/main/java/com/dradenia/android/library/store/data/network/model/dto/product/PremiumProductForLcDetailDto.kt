package com.dradenia.android.library.store.data.network.model.dto.product

/**
 * All fields are required; locoins is a Float, so fractional amounts are kept.
 */
data class PremiumProductForLcDetailDto(
    val productId: String,
    val name: String,
    val description: String,
    val locoins: Float
)
