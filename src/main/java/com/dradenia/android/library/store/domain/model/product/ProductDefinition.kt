package com.dradenia.android.library.store.domain.model.product

import com.dradenia.android.library.locusStore.R

/**
 * Class that describes single product data.
 * Those data are pretty static and they should not be updated often.
 *
 * @property productId unique product ID
 * @property type product type, e.g. [ProductType.IN_APP]
 * @property source product source, e.g. [ProductSource.LOCOIN_PURCHASE]
 * @property subscriptionPlan subscription plan, e.g. [SubscriptionPlan.NONE]
 * @property timePeriod valid time period, e.g. [TimePeriod.UNLIMITED]
 * @property hasTrial if product has trial period
 * @property purchasable identifier if product can be purchased
 */
@Suppress("KDocUnresolvedReference")
data class ProductDefinition(
    val productId: String,
    val type: ProductType,
    val source: ProductSource,
    val subscriptionPlan: SubscriptionPlan = SubscriptionPlan.NONE,
    val timePeriod: TimePeriod = TimePeriod.NOT_DEFINED,
    val hasTrial: Boolean = false,
    val purchasable: Boolean = true,
) {

    /**
     * Get icon resource ID related to product.
     */
    fun getIcon(): Int {
        // Only IDs with this exact prefix, trailing dot included, get the Locoin icon. Every other
        // ID gets the generic store icon.
        return if (productId.startsWith("com.dradenia.locus.locoins.")) {
            R.drawable.ic_locoin_bw
        } else {
            R.drawable.ic_store
        }
    }
}
