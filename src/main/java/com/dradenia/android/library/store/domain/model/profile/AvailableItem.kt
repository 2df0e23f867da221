/*
 * Models an owned store item as a one-off purchase or a subscription, and checks against a given
 * date whether its millisecond expiry limit has passed.
 */
package com.dradenia.android.library.store.domain.model.profile

import java.util.Date

sealed class AvailableItem(
    val itemId: Long
) {

    class Purchase(
        itemId: Long,
        val itemVersionId: Long,
        val validUntil: Long
    ) : AvailableItem(itemId)

    class Subscription(
        itemId: Long,
        val subscriptionPeriod: Int,
        val expiryTimeMillis: Long
    ) : AvailableItem(itemId)

    /**
     * Check availability of current item
     */
    fun isAvailable(date: Date): Boolean {
        // check dates
        when (this) {
            is Purchase -> if (validUntil < date.time) {
                return false
            }
            is Subscription -> if (expiryTimeMillis < date.time) {
                return false
            }
        }
        /**
         * A limit equal to the date's time still counts as available, since only a strictly
         * earlier limit fails.
         */
        return true
    }

}
