package app

/**
 * Prices of the subscriptions offered in the store.
 */
object SubsPrices {

    /**
     * Price of one subscription: [price] a period, and an introductory [introPrice] (blank for
     * none) for the first [introPeriods] periods.
     */
    class Price(val price: String, val introPrice: String, val introPeriods: Int)

    /** Prices loaded from the store; null while not loaded. */
    fun getPrices(): List<Price>? {
        return PurchaseScreens.subscriptionPrices()
    }
}
