package app

/**
 * The user's subscription, as the store reports it.
 */
object SubsManager {

    /**
     * A subscription: [id] names its title (a string resource's name or the text); blank for
     * none, which reads as not subscribed.
     */
    class Subscription(val id: String) {

        /** True when the user holds this subscription. */
        val isActive: Boolean
            get() = id.isNotBlank()
    }

    /** The subscription the user holds now (blank id: not subscribed). */
    fun currentSubscription(): Subscription {
        return Subscription(PurchaseScreens.activeSubscription() ?: "")
    }
}
