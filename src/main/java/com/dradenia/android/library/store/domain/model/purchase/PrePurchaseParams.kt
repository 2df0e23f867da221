/*
 * Carries the inputs a purchase needs before it starts: a payload, a flag for computing the
 * transition in Google Play, the subscriptions being left and the one being moved to. Equality and
 * hashing are written by hand so the array is compared by content.
 */
package com.dradenia.android.library.store.domain.model.purchase

data class PrePurchaseParams(
    val payload: String,
    val computeTransitionInGooglePlay: Boolean,
    // subscriptions for transfer between
    val currentSubsParams: Array<SubscriptionParams>,
    val nextSubsParams: SubscriptionParams
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as PrePurchaseParams

        if (payload != other.payload) return false
        if (computeTransitionInGooglePlay != other.computeTransitionInGooglePlay) return false
        // compare array content, not references
        if (!currentSubsParams.contentEquals(other.currentSubsParams)) return false
        if (nextSubsParams != other.nextSubsParams) return false

        return true
    }

    override fun hashCode(): Int {
        var result = payload.hashCode()
        result = 31 * result + computeTransitionInGooglePlay.hashCode()
        // The array's content hash matches equals, so instances holding equal arrays hash alike.
        result = 31 * result + currentSubsParams.contentHashCode()
        result = 31 * result + nextSubsParams.hashCode()
        return result
    }
}
