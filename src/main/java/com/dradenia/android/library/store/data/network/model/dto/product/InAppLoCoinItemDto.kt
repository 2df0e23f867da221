/*
 * Holds the sku and name of one in-app LoCoin item.
 */
package com.dradenia.android.library.store.data.network.model.dto.product

data class InAppLoCoinItemDto(
    val sku: String,
    val name: String
)
