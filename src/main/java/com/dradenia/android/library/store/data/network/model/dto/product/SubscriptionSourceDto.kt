/*
 * Lists where a subscription comes from; UNDEFINED is PremiumItemDto's default source.
 */
package com.dradenia.android.library.store.data.network.model.dto.product

enum class SubscriptionSourceDto {
    UNDEFINED,
    GOOGLE_PLAY_SUBSCRIPTION,
    GOOGLE_PLAY_IN_APP,
    LOCOIN_PURCHASE,
    VOUCHER
}
