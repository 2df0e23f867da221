package app


/**
 * Stand-in for the app-store purchase screens (o/PurchaseActivity, left out; no store here):
 * nothing is bought, the user stays unpaid.
 */
enum class Product { IN_APP, SUBS }

object PurchaseScreens {
    fun open(product: Product) {
        Logger4.w("PurchaseScreens", "open($product), no store: not purchased")
    }

    /** The subscription bought in the store: none (nothing is bought here). */
    fun activeSubscription(): String? = null

    /** Subscriptions the store offers, with their prices: none (no store). */
    fun subscriptionPrices(): List<SubsPrices.Price> = emptyList()
}
