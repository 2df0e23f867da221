package com.dradenia.android.library.store.data.network.model.dto.product

/**
 * All fields but area are required; locoins is a Float, so fractional amounts are kept. area is
 * the outline of the map a map product covers, as a WKT polygon (longitude latitude), null for
 * other products.
 */
data class PremiumProductForLcDetailDto(
    val productId: String,
    val name: String,
    val description: String,
    val locoins: Float,
    val area: String? = null
)
