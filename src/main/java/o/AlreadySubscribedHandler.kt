package o

/**
 * Logs the click and a subscription event, and always returns true.
 */
internal val AlreadySubscribedHandler: (Int) -> Boolean = {
    AnalyticsTracker.log("gis_lgi_subs_info_already_subs")

    SubscriptionManager.instance.logSubscription(SubscriptionManager.Type.SUBS)
    true
}
