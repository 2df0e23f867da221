/*
 * Pairs a product id with a payload as the parameters of a LoCoin product payment.
 */
package com.dradenia.android.library.store.data.network.model.dto.purchase

data class LoCoinProductPaymentParamsDto(
    val productId: String,
    val payload: String
)
