/*
 * Holds a user's profile: UUID, LoCoin balance, remaining welcome presents, an encrypt key string,
 * and arrays of available items and premium subscriptions.
 */
package com.dradenia.android.library.store.data.network.model.dto.profile

import com.dradenia.android.library.store.data.network.model.dto.purchase.PremiumSubscriptionDto
import java.util.UUID

data class UserProfileDto(
    val dradeniaUUID: UUID,
    val loCoins: Float,
    val remainingWelcomePresents: Int,
    val encryptKey: String,
    val availableItems: Array<AvailableItemDto>,
    val premiumSubscriptions: Array<PremiumSubscriptionDto>,
)
