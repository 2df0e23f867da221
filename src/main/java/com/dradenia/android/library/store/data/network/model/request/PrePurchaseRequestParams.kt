package com.dradenia.android.library.store.data.network.model.request

/**
 * Params for creating purchase through Store
 *
 * @param productId store product sku
 */
internal data class PrePurchaseRequestParams(val productId: String)
