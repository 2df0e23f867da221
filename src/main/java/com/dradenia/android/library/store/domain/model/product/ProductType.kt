package com.dradenia.android.library.store.domain.model.product

/**
 * Enumeration for product type.
 */
enum class ProductType(val gpId: String) {
    /**
     * gpId holds the product type strings used by Google Play Billing.
     */
    IN_APP("inapp"),
    SUBSCRIPTION("subs")
}
