package app


/**
 * Stand-in for the app-store billing (Google Play billing / Amazon IAP; no store here): nothing
 * is bought, the user stays unpaid. The purchase screen itself is o/PurchaseActivity.
 */
object PurchaseScreens {

    /** The subscription bought in the store: none (nothing is bought here). */
    fun activeSubscription(): String? = null

    /** Subscriptions the store offers, with their prices: none (no store). */
    fun subscriptionPrices(): List<SubsPrices.Price> = emptyList()
}
