package o

/*
 * The small parts the track recorder (TrackRecorder) works with: refreshing a track's points,
 * the altitude threshold, fixing a waypoint's time, storing a track and the energy curve.
 */

/**
 * Prepares [track] to take its points again (TrackRecorder.refreshStats): the points are removed,
 * breaks and waypoints stay; with [resetStats] the statistics start anew.
 */
fun prepareForRefresh(track: TrackRecord, resetStats: Boolean) {
    track.locations.clear()
    if (resetStats) {
        track.stats = RideSummary()
    }
}

/**
 * Altitude change (metres) that counts as a climb or descent of [track]; smaller changes add up
 * until they reach it.
 */
fun altitudeThreshold(track: TrackRecord): Double = 5.0

/** Gives a waypoint without a time the current time. */
object PointTimeFixer {

    @JvmStatic
    fun fix(record: ProfileRecord) {
        record.location.time = System.currentTimeMillis()
    }
}

/** Stores the changes of a track in the tracks database and tells the screens. */
object TrackWriter {

    @JvmStatic
    fun save(track: TrackRecord) {
        val store = TrackDatabases.DATABASE.getRecorder()
        track.timeUpdated = System.currentTimeMillis()
        if (track.id > 0 && store.exists(track.id)) {
            store.update(track)
        }
        store.notifyChanged(track)
    }
}

/**
 * Energy curves of the activities: the energy (per second) at a speed and grade. No activity
 * has a curve yet ([TrackCurve.mode] 0), so no energy is computed.
 */
object CurveFactory {

    @JvmStatic
    fun create(kind: Int): TrackCurve = TrackCurve(0)
}

/** Energy curve of an activity; [mode] 0 means none. */
class TrackCurve(val mode: Int) {

    /** Energy per second at [speed] (m/s) on [grade] (rise per metre). */
    fun valueAt(speed: Float, grade: Float): Double = 0.0
}

/** The settings as the track recorder reads them. */
val PrefsRegistry.Companion.settings: PrefsRegistry.Companion
    get() = this

/** How the energy of a recorded track is counted. */
fun PrefsRegistry.Companion.curveSetting(): EnergySetting = EnergySetting

/** How the energy of a recorded track is counted, from the curve or from the cadence. */
object EnergySetting {

    fun value(): EnergySetting = this

    /** Energy of a segment of [duration] ms at [perSecond] energy per second. */
    fun applyCurve(perSecond: Double, duration: Long): Double = perSecond * duration / 1000.0

    /** Energy of a segment of [duration] ms at [cadence] (per minute). */
    fun applyRate(cadence: Int, duration: Long): Double = cadence * duration / 60000.0
}
