package com.dradenia.android.library.store.domain.model.product

import java.util.Locale

/**
 * Subscription plan that a product unlocks.
 */
enum class SubscriptionPlan {
    NONE,
    LOCUS_MAP_SILVER,
    LOCUS_MAP_GOLD,
    LOCUS_GIS_PREMIUM;

    companion object {

        /**
         * Get plan encoded in the subscription product ID, [NONE] if the ID names no plan.
         */
        fun getPlanFromProductId(productId: String): SubscriptionPlan {
            val id = productId.lowercase(Locale.ROOT)
            return when {
                id.contains("silver") -> LOCUS_MAP_SILVER
                id.contains("gold") -> LOCUS_MAP_GOLD
                id.contains("gis") || id.contains("premium") -> LOCUS_GIS_PREMIUM
                else -> NONE
            }
        }
    }
}
