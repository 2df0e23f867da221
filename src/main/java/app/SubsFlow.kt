package app

/**
 * Start of the subscription flow: opens the store's subscription screens for the user to choose
 * a subscription.
 */
object SubsFlow {

    /** What the flow was opened for. */
    enum class Source { SUBS }

    /** Open the subscription screens, started from [source]. */
    fun open(source: Source) {
        Logger4.d("SubsFlow", "open($source)")
        o.PurchaseActivity.open(o.PurchaseActivity.Mode.SUBS)
    }
}
