package com.dradenia.android.library.store.data.network.model.dto.purchase

import com.dradenia.android.library.store.data.network.model.dto.product.SubscriptionPlanDto
import com.dradenia.android.library.store.data.network.model.dto.product.SubscriptionSourceDto

/**
 * DTO representing premium subscription.
 */
data class PremiumSubscriptionDto(
    /**
     * Code of the application type.
     */
    val appType: Int,
    /**
     * Indication that this app's subscription is currently auto-renewing.
     */
    val autoRenewing: Boolean,
    /**
     * Timestamp until which the subscription is paused.
     */
    val autoResumeTimeMillis: Long,
    /**
     * Data source key.
     */
    val dsKey: String,
    /**
     * Time at which the subscription will expire, in milliseconds since the Epoch.
     */
    val expiryTimeMillis: Long,
    /**
     * Subscription product ID.
     */
    val productId: String,
    /**
     * Time at which the subscription was granted, in milliseconds since the Epoch.
     */
    val startTimeMillis: Long,
    /**
     * Subscription plan.
     */
    val subscriptionPlan: SubscriptionPlanDto,
    /**
     * Source of subscription.
     */
    val subscriptionSource: SubscriptionSourceDto,
    /**
     * Code of subscription state.
     */
    val subscriptionState: Int)
