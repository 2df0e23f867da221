/*
 * Describes one active subscription as a flat value: its product, source, plan and state, its
 * millisecond start, expiry and auto-resume times, and whether it renews automatically.
 */
package com.dradenia.android.library.store.domain.model.purchase

import com.dradenia.android.library.store.domain.model.product.ProductSource
import com.dradenia.android.library.store.domain.model.product.SubscriptionPlan

data class ActiveSubscriptionParams(
    val appType: Int,
    val productId: String,
    val source: ProductSource,
    val subscriptionPlan: SubscriptionPlan,
    val subscriptionState: SubscriptionState,
    val startTimeMillis: Long,
    val expiryTimeMillis: Long,
    val autoRenewing: Boolean,
    val autoResumeTimeMillis: Long
)
