package com.dradenia.android.library.store.domain.model.purchase

/**
 * States of iab subscriptions.
 */
enum class SubscriptionState(
    val code: Int
) {
    /**
     * Placeholder identifier for an unknown state.
     */
    UNDEFINED(-1),

    /**
     * Indicates that user has purchased a subscription which was
     * not on hold and it's not yet expired. User has access to the
     * content of your service or app.
     */
    ACTIVE(2),

    /**
     * Indicates that the user has canceled a subscription which was
     * not on hold and it's not yet expired. They have access until
     * the expiration time.
     */
    CANCELED(3),

    /**
     * Indicates that payment has failed (possibly due to an expired
     * form of payment) and the user has put their subscription on hold,
     * pending the resolution of the billing issue. User doesn't have
     * access to the content of your service or app.
     */
    ON_HOLD(5),

    /**
     * Indicates that payment has failed, but user retains access while
     * Google Play continues to retry the payment.
     */
    IN_GRACE_PERIOD(6),

    /**
     * Indicates that user has opted for a timed pause from the subscription.
     * User doesn't have access to content. When the subscription has completed
     * pause cycle, they will have access again.
     */
    PAUSED(10),

    /**
     * Indicates that the user has changed an active subscription's
     * pause schedule to start pausing at a future date.
     */
    PAUSE_SCHEDULE_CHANGED(11),

    /**
     * Indicates that user has revoked their subscription before the expiration
     * time, and therefore immediately loses access.
     */
    REVOKED(12),

    /**
     * Indicates that subscription is no longer valid.
     * Purchase has expired.
     */
    EXPIRED(13);


    /**
     * Codes have gaps (3, 5, 6, 10), so lookup goes by code, not ordinal. Each new entry needs a
     * code no other entry uses, or fromCode returns whichever duplicate is declared first.
     */
    companion object {

        /**
         * Returns the state with the given code, or [UNDEFINED] if none matches.
         */
        fun fromCode(code: Int): SubscriptionState {
            // This is a linear scan over a fresh values() array on each call. An unmatched code
            // yields UNDEFINED rather than an exception, and -1 also maps back to UNDEFINED.
            return values().firstOrNull { it.code == code }
                ?: UNDEFINED
        }
    }
}
