/*
 * Describes a premium item by product id; unset fields default to UNDEFINED source, NONE plan,
 * period -1, no trial and purchasable.
 */
package com.dradenia.android.library.store.data.network.model.dto.product

data class PremiumItemDto(
    val productId: String,
    val subscriptionSource: SubscriptionSourceDto = SubscriptionSourceDto.UNDEFINED,
    val subscriptionPlan: SubscriptionPlanDto = SubscriptionPlanDto.NONE,
    val subscriptionPeriod: Int = -1,
    val hasTrial: Boolean = false,
    val purchaseAble: Boolean = true
)
