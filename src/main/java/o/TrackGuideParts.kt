package o

import common.NavigationRequest
import common.RouteType

/**
 * How a [TrackGuide] runs: [BASIC] guides or navigates (its listener starts with it), [REFRESH]
 * replaces a running one (its listener restarts), [STATS] only measures (no accuracy check of the
 * location, no turn notification).
 */
enum class GuideMode {
    BASIC,
    REFRESH,
    STATS
}

/**
 * Base of a guide along a track ([TrackGuide]): the track, its points and waypoints, the route
 * type and mode it runs in and the navigation point it leads to now. It is the [Guide] the app's
 * guidance ([GuidanceManager]) runs, named after the track.
 * @param flags flags of the guide, bit 1 ([FLAG_TURN_INSTRUCTIONS]): the waypoints hold the turns
 */
abstract class TrackBase(
    track: Track2,
    private val routeType: RouteType,
    private val flags: Int,
    private val guideMode: GuideMode
) : Guide(track.name, listOf(track)) {

    // the track's points as track points
    private val trackPoints: List<TrackPoint> = track.locations.map { it as? TrackPoint ?: TrackPoint(it) }

    // navigation point the guide leads to now
    private var navPoint: ProfileRecord? = null

    fun getTrack(): Track2 = tracks[trackIndex]

    fun getTrackPoints(): List<TrackPoint> = trackPoints

    fun getWaypoints(): List<ProfileRecord> = getTrack().waypoints

    fun getRouteType(): RouteType = routeType

    fun getGuideMode(): GuideMode = guideMode

    /** Route type (speed profile) of the track. */
    fun getSpeedProfile(): Int = getTrack().routeTypeId()

    fun getNavPoint(): ProfileRecord? = navPoint

    fun setNavPoint(point: ProfileRecord?) {
        navPoint = point
    }

    /** The track's waypoints hold its turns. */
    fun hasTurnInstructions(): Boolean = flags and FLAG_TURN_INSTRUCTIONS != 0

    /** The track was measured again at [newTime]. */
    open fun onTrackUpdate(newTime: Double) {}

    /** The guide stops. */
    open fun onTrackStop() {}

    abstract fun getTargetPoint(): ProfileRecord?

    abstract fun getTargetName(): String

    abstract fun getTargetBearing(): Float

    abstract fun getTargetDistance(): Float

    abstract fun getTargetTime(): Long

    /** Measures the guide again from [loc]. */
    abstract fun actualizeState(loc: TrackPoint)

    /** Place the guide leads to now: its target point, else the end of the track. */
    override fun location(): Location2? = getTargetPoint()?.location ?: super.location()

    companion object {
        const val FLAG_TURN_INSTRUCTIONS = 1
    }
}

/**
 * Listener of a navigation along a track ([TrackGuide]): runs while the navigation runs and
 * remembers the track points it has passed.
 */
class GuideListener(private val guide: TrackGuide) {

    // speed profile it runs with, -1 while stopped
    private var profile = -1

    // indexes of the track points passed
    private val passed = HashSet<Long>()

    fun start(profile: Int) {
        this.profile = profile
        passed.clear()
    }

    fun restart() {
        start(guide.getSpeedProfile())
    }

    fun stop() {
        profile = -1
    }

    /** The guide was measured again: its target point is passed up to the one before it. */
    fun update() {
        if (profile < 0) {
            return
        }
        for (i in 0 until guide.guideIndexStart) {
            passed.add(i.toLong())
        }
    }

    /** The point at [index] was passed. */
    fun hasPoint(index: Long): Boolean = passed.contains(index)
}

/**
 * Route of a guide along a track ([TrackGuide]): computes it again from the current location,
 * and tells the app's guidance what the guide measured.
 * @param isNavigation the guide navigates (its mode is [GuideMode.BASIC])
 */
class RouteListener(private val guide: TrackGuide, private val isNavigation: Boolean) {

    /**
     * Computes the way from the current location to the track's end again (see
     * [RouteCalculator]); [force] computes it while another one runs too.
     */
    fun recalculate(force: Boolean) {
        val end = guide.getTrackPoints().lastOrNull() ?: return
        val request = NavigationRequest(guide.getSpeedProfile())
        request.addPoint(10104, null, LocationTracker.instance.currentTrack, true)
        request.addPoint(10105, guide.getName(), end, false)
        request.guideType = if (isNavigation) RouteType.TYPE_NAVIGATION else RouteType.TYPE_GUIDE
        RouteCalculator.calculate(request)
    }

    companion object {

        /**
         * [guide] was measured again: while the app's guidance runs it, it tells the distance
         * left to the track's end and the bearing to the guide's target.
         */
        fun onGuideUpdated(guide: TrackGuide) {
            if (AppContext.guidance.guide() !== guide) {
                return
            }
            AppContext.guidance.updateInfo(GuidanceAngleInfo(guide.getDestinationDistance(),
                    guide.getTargetBearing(), Double.NaN, guide.text))
        }
    }
}

/**
 * A notification of the guidance ([TrackGuide]): on or off as its setting [pref], its sound (the
 * sound settings stored under [soundKey]), the distance it is given at and its repeat interval.
 */
class GuideAlarm(
    private val pref: NotificationCollector,
    private val soundKey: String,
    private val distance: Float,
    private val interval: Int
) {

    fun isEnabled(): Boolean = pref.enabled

    fun getSound(): SoundSettings = SoundSettings(SettingsStorage.getDefault(), soundKey)

    /** Distance (m) the notification is given at. */
    fun getDistance(): Float = distance

    /** Repeat interval (s), 0 for no repeat. */
    fun getInterval(): Int = interval
}

/** A distance setting of the guidance, in metres. */
class GuideLimit(private val pref: PrefText) {

    fun getDistance(): Float = pref.resolveFloat()
}

/** An on/off state of the guidance that no setting holds, or one read from a setting. */
class GuideSwitch(private val value: Boolean) {

    /** The state, boxed as the settings' values are ([StoredPreference.getValue]). */
    fun getValue(): Boolean? = value
}

/**
 * Alerts of the guidance when it leaves its track: told on the event bus
 * ([GuidanceEvents.Updated]), so the guidance panels show the guide again.
 */
object GuideAlerts {

    fun alertNavigation() {
        org.greenrobot.eventbus.EventBus.getDefault().post(GuidanceEvents.Updated())
    }

    fun alertGuide() {
        org.greenrobot.eventbus.EventBus.getDefault().post(GuidanceEvents.Updated())
    }
}

/**
 * Values a point made by the guidance on a track point ([TrackGuide.getTargetPoint]) takes from
 * that point.
 */
object WaypointDefaults {

    /**
     * [point] stands on [location]; with [withTime] it takes its time, [visible] shows it.
     */
    @JvmStatic
    fun apply(point: ProfileRecord, location: Location2, withTime: Boolean, visible: Boolean) {
        point.location = Location2(location)
        if (withTime) {
            point.time = location.time
        }
        point.isProfileRecVisible = visible
    }
}
