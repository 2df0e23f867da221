/*
 * Listener for online map loading. Success continues to showMapSelection with a no-op callback and
 * needs a non-null provider and a current activity. Every failure goes to handleMapCallback.
 */
package o

import app.ActivityTracker

internal object ShowMapAction : (ErrorResult, MapProvider?) -> Unit {

    override fun invoke(result: ErrorResult, provider: MapProvider?) {
        if (result.isSuccess) {
            val activity = ActivityTracker.currentActivity()!!
            MapController.showMapSelection(activity as BaseActivity, provider!!, callback = NoOpCallback)
            return
        }
        MapController.handleMapCallback(result, provider)
    }
}
