package com.dradenia.android.library.store.domain.model.purchase

import com.dradenia.android.library.store.domain.model.product.ProductDefinition

/**
 * Basic info about current purchase.
 * @param product product for which purchase is done.
 * @param iabSource source of IAB purchase.
 * @param orderId purchase order ID (can be empty).
 * @param packageName package name on which is done (can be empty).
 * @param purchaseTime when was purchase done.
 * @param purchaseState state of purchase.
 * @param token purchase token (can be empty).
 * @param signature signature of response (can be empty).
 * @param originalJson original JSON response (can be empty).
 */
data class ProductPurchaseInfo(

    /**
     * Instance of [ProductDefinition] to buy.
     */
    val product: ProductDefinition,

    /**
     * Source of IAB purchase
     */
    val iabSource: Int = SOURCE_UNDEFINED,

    /**
     * Purchase order ID.
     */
    val orderId: String = "",

    /**
     * Package name on which is done.
     */
    val packageName: String = "",

    /**
     * When purchase was done.
     */
    val purchaseTime: Long = 0,

    /**
     * Purchase state.
     */
    val purchaseState: Int = 0,

    /**
     * Purchase token (varies on IAB provider).
     */
    val token: String = "",

    /**
     * Signature of response.
     */
    val signature: String = "",

    /**
     * If purchase is acknowledged.
     */
    val isAcknowledged: Boolean = false,

    /**
     * Optional store payload.
     */
    val storePayload: String = "",

    /**
     * Optional user ID
     */
    val userId: String = "",

    /**
     * Original JSON response.
     */
    val originalJson: String = ""

) {

    /**
     * Allowed values for iabSource. A purchase built without naming a source keeps
     * SOURCE_UNDEFINED, which is 0, the same default used for purchaseTime and purchaseState. The
     * field is a plain Int, so the type does not limit it to these three values. A new provider
     * needs a new constant here with a number none of these use.
     */
    companion object {

        /**
         * Undefined source of purchase.
         */
        const val SOURCE_UNDEFINED = 0

        /**
         * Purchase was done against Google IAB.
         */
        const val SOURCE_GOOGLE_IAB = 1

        /**
         * Purchase was done against Amazon IAB
         */
        const val SOURCE_AMAZON_IAB = 2
    }
}
