package o

import app.SubsFlow

/**
 * Logs the click and opens the subscription flow, and always returns true.
 */
internal val AlreadySubscribedHandler: (Int) -> Boolean = {
    AnalyticsTracker.log("gis_lgi_subs_info_already_subs")

    SubsFlow.open(SubsFlow.Source.SUBS)
    true
}
