package o

import org.greenrobot.eventbus.EventBus

/**
 * Why the guide to the main map's selection can't lead as the user asked; kept by [GuideSession]
 * for the guide button of the main screen.
 */
open class GuideError(message: String) : Exception(message)

/**
 * The guide runs while no track is recorded: it only reads the position. The guide button offers
 * the recording (with the current recording profile).
 */
class ReadOnlyError : GuideError("guide runs without a recording")

/**
 * The selection holds several points and none was picked: the guide leads to the first one until
 * the user picks another of [selectionItems].
 */
class LockedError(private val items: List<RoutePoint>) : GuideError("no point of the selection picked") {

    /** Points of the selection the user may pick from. */
    fun selectionItems(): List<RoutePoint> = items
}

/**
 * Guide to a point of the main map's selection: the selection the guide button follows, the
 * guidance ([GuidanceManager]) it starts and stops, and the last reason it could not lead as
 * asked. Tells the changes of the selection on the event bus ([Selection.SelectionChangedEvent],
 * [Selection.SelectionClearEvent]).
 */
class GuideSession(private val mapSession: MapSession, private val guidance: GuidanceManager) {

    // reason the guide leads otherwise than asked, null when none
    private var error: GuideError? = null

    // false while the listener is added (the selection then tells its current state at once)
    private var listening = false

    // tells the selection's start and end on the event bus
    private val selectionListener = object : MapViewListener {
        override fun onSelectionChanged(type: MapSelection.SelectionType, index: Int) {
            if (!listening) {
                return
            }
            if (type == MapSelection.SelectionType.NONE) {
                EventBus.getDefault().post(Selection.SelectionClearEvent())
            } else {
                EventBus.getDefault().post(Selection.SelectionChangedEvent(type))
            }
        }
    }

    init {
        mapSession.selection.addListener(selectionListener)
        listening = true
    }

    /**
     * Selection of the main map the guide leads to.
     */
    fun selected(): MapSelection? = mapSession.selection

    /**
     * The guide leads now (a guidance runs).
     */
    fun isGuideActive(): Boolean = guidance.isGuiding()

    /**
     * Why the running guide leads otherwise than asked: a [LockedError] while it leads to the
     * first of several points, else a [ReadOnlyError] while no track is recorded; `null` when
     * no guide runs.
     */
    fun lastError(): GuideError? {
        if (!isGuideActive()) {
            return null
        }
        return error ?: if (TrackRecording.enabled) null else ReadOnlyError()
    }

    /**
     * Recording profile a recording offered by the guide starts with (the current one).
     */
    fun profile(): TrackRecordProfile = TrackRecording.current()

    /**
     * Stops the running guide, or starts one to the selection's picked point (to its only point,
     * or to the first of several, keeping a [LockedError]). Nothing starts while the selection
     * has no point.
     */
    fun toggleGuide() {
        if (guidance.isGuiding()) {
            error = null
            guidance.stopGuidance()
        } else {
            val selection = mapSession.selection
            val points = selection.points.filter { it.isActive() }
            val picked = selection.selectedLocation
            when {
                picked != null -> guideTo(RoutePoint(true, picked))
                points.size == 1 -> guideTo(points[0])
                points.size > 1 -> {
                    guideTo(points[0])
                    error = LockedError(points)
                }
            }
        }
        EventBus.getDefault().post(GuidanceEvents.GuidanceTurnToggleEvent())
    }

    /**
     * Starts the guide to [point] (it replaces a running one).
     */
    fun guideTo(point: RoutePoint) {
        error = null
        val guide = PointGuide(point.name, point.location)
        val bearing = GuideUtils.angleTo(point.location, true, true)
        guidance.startGuidance(guide, GuidanceAngleInfo(guide.distance(), bearing.toFloat(), Double.NaN, point.name))
        EventBus.getDefault().post(GuidanceEvents.GuidanceTurnUpdateEvent())
    }

    companion object {

        /** Guide session of the main map. */
        @JvmStatic
        val main: GuideSession by lazy { GuideSession(MapSession.main, AppContext.guidance) }
    }
}

/**
 * Guide session of the application's main map.
 */
fun AppContext.session(): GuideSession = GuideSession.main

/**
 * What the main screen does for the open project (see [ProjectActions]).
 */
fun AppContext.projectActions(): ProjectActions = ProjectActions
