package o

import android.content.ContentProvider

/**
 * Provider that initializes [PointGeocachingDataLog] when it is created.
 */
abstract class PointGeocachingAttributes : ContentProvider() {

    /**
     * Android creates providers before Application.onCreate, so initialization runs early.
     * Returning true reports a successful load.
     */
    override fun onCreate(): Boolean {
        PointGeocachingDataLog.Companion.checkInitialization(context)
        return true
    }
}
