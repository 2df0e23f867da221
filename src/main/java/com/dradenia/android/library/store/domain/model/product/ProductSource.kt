package com.dradenia.android.library.store.domain.model.product

/**
 * Enumeration that defines all product sources.
 */
enum class ProductSource {
    /**
     * Marks a product whose source is not known.
     */
    UNDEFINED,
    STORE_SUBSCRIPTION,
    STORE_IN_APP,
    LOCOIN_PURCHASE,
    VOUCHER,
}
