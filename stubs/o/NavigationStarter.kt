/*
 * Stand-in for the navigation engine's start (turn-by-turn navigation along a track or a computed
 * route, with its navigation points): nothing of that engine is in this app's source. Called from
 * MapSelection.changeToNavPoint; starting a navigation there does nothing, the guidance the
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
}
