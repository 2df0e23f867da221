package app

import o.AppContext

/**
 * Readiness of the app for handling what other apps send.
 */
object FeatureHelper {

    /** The app is ready once its context is initialized. */
    val isReadyForUsage: Boolean
        get() = AppContext.isReady()
}
