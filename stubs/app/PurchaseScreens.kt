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
}
