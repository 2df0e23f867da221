/*
 * Lists subscription plans, with NONE as PremiumItemDto's default plan.
 */
package com.dradenia.android.library.store.data.network.model.dto.product

enum class SubscriptionPlanDto {
    NONE,
    LOCUS_MAP_SILVER,
    LOCUS_MAP_GOLD,
    LOCUS_GIS_PREMIUM
}
