/*
 * Stand-in for the navigation engine's start (turn-by-turn navigation along a track or a computed
 * route, with its navigation points): nothing of that engine is in this app's source. Called from
 * MapSelection.changeToNavPoint and the navigate-to screen's recently used tracks
 * (NavigateToOldFragment); starting a navigation there does nothing, the guidance the
 * selection then shows (TrackNavigation) runs on its own.
 */
package o

object NavigationStarter {

    /**
     * Starts the navigation from [point] (a point of a track) with [turnType] at it; [showView]
     * asks for the navigation screen. Here: nothing starts, the answer is `false`.
     */
    @JvmStatic
    fun start(point: ProfileRecord, turnType: TurnType, showView: Boolean): Boolean = false

    /** A navigation along [track] (a cached navigation track) of route type [type]. */
    class Params(val track: TrackRecord, val type: Int) {
        /** The navigation starts from the current location. */
        var useCurrentLocation = false

        /** The choice of the navigation type is shown. */
        var showNavType = true
    }

    /** Starts the navigation of [params]. Here: nothing starts, the answer is `false`. */
    @JvmStatic
    fun start(params: Params): Boolean = false

    /**
     * Navigates from [activity] to [location] ([code] 10108, [MapNotifier.NAVIGATE_TO], asked by
     * o/IntentHandler.java for the point [id]): the main map's guide to it, marked as the running
     * navigation ([FeatureInfo.navigateTo]).
     */
    fun write(activity: android.app.Activity, code: Int, id: Long, location: TrackPoint) {
        val item = ItemFactory.create(51, "", location)
        MapNotifier.instance.post(activity, code, item.title, item.id)
    }
}
