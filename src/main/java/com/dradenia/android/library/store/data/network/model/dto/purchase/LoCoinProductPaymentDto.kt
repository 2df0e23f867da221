/*
 * Holds a LoCoin product payment: product id, payload, payment id and acknowledge state, all
 * strings.
 */
package com.dradenia.android.library.store.data.network.model.dto.purchase

data class LoCoinProductPaymentDto(
    val productId: String,
    val payload: String,
    val paymentId: String,
    val acknowledgeState: String
)
