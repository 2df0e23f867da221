/*
 * Models one entry of a profile's availableItems as one of two closed kinds, a purchase or a
 * subscription, both carrying dsKey and itemId from the sealed base.
 */
package com.dradenia.android.library.store.data.network.model.dto.profile

sealed class AvailableItemDto(
    val dsKey: String,
    val itemId: Long,
) {

    class Purchase(
        dsKey: String,
        itemId: Long,
        val itemVersionId: Long,
        val validUntil: Long,
        val uniqueId: String,
        val acknowledgeState: String,
    ) : AvailableItemDto(dsKey, itemId)

    class Subscription(
        dsKey: String,
        itemId: Long,
        val subscriptionPeriod: Int,
        val expiryTimeMillis: Long,
    ) : AvailableItemDto(dsKey, itemId)
}
