/*
 * Groups a user's store profile into one value: identifier, coin balance, remaining welcome
 * presents, key, owned items and premium subscriptions.
 */
package com.dradenia.android.library.store.domain.model.profile

import com.dradenia.android.library.store.domain.model.purchase.ActiveSubscriptionParams
import java.util.UUID

data class UserProfileStore(
    val dradeniaUUID: UUID,
    val loCoins: Float,
    val remainingWelcomePresents: Int,
    val encryptKey: String,
    val availableItems: Array<AvailableItem>,
    val premiumSubscriptions: Array<ActiveSubscriptionParams>
)
