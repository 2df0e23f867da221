package o

import java.util.ArrayList
import java.util.concurrent.TimeUnit
import app.Logger4

/**
 * Handler for dealing with precise location verification. All locations are sent to this
 * shared object and buffered there. This allows sound to inform the user when accuracy of
 * location switches between bad and good.
 */
object LocationAccuracyHandler {

    // number of last locations used to evaluate accuracy
    private const val BUFFER_SIZE = 4

    /**
     * Oldest first: new points are appended and trimming drops from the front, so index 3 is the
     * newest.
     */
    private val locations = ArrayList<TrackPoint>()

    /**
     * Flag tracks last state.
     */
    private var lastState = false

    /**
     * Apply altitude offsets from settings to given location, if it has an altitude.
     * @param trackPoint incoming track point.
     */
    fun processLocation(trackPoint: TrackPoint) {
        if (trackPoint.hasAltitude()) {
            // Both settings are subtracted in turn, e.g. altitude 500 with offset 20 and
            // correction 5 gives 475.
            trackPoint.setAltitude(trackPoint.altitude
                    - AppSettings.location.getAltitudeOffset().getValue())
            trackPoint.setAltitude(trackPoint.altitude
                    - AppSettings.location.getAltitudeCorrection().getValue())
        }

    }

    /**
     * We don't need to change values every time, so lock changing until we get anything new.
     * @param newState new state indicator.
     */
    private fun setState(newState: Boolean) {
        // The event fires only on a real change, so repeated equal states send nothing.
        if (newState != lastState) {
            lastState = newState
            ActionHandler.trigger(10023L, false)
        }
    }

    /**
     * Handle incoming [loc].
     */
    fun addLocation(loc: TrackPoint) {
        handleLocation(loc)
    }

    private fun handleLocation(loc: TrackPoint) {
        // check if we have valid location
        if (!LocationUtils.isValid(loc) || !loc.hasAccuracy()) {
            // A rejected point clears the state but leaves the buffer as it is.
            setState(false)
            return
        }

        // save position to list
        locations.add(loc)

        // remove old locations
        val timeLimit = loc.time - TimeUnit.SECONDS.toMillis(10)
        // The walk goes backwards so that removeAt does not shift indices still to be visited. For
        // example, with a new time of 20000 ms any point older than 10000 ms is dropped.
        for (i in locations.indices.reversed()) {
            if (timeLimit > locations[i].time) {
                locations.removeAt(i)
            }
        }
        // Only the newest BUFFER_SIZE points are kept.
        while (locations.size > BUFFER_SIZE) {
            locations.removeAt(0)
        }
        // Until four recent points are held, the state stays false and no sound plays.
        if (locations.size < BUFFER_SIZE) {
            Logger4.d("handleNewLocationAccuracy(), not yet enough locations to handle")
            setState(false)
            return
        }

        val limVal = AppSettings.location.getAccuracyLimit().getValue()
        // The state is good only when the two newest points are within the limit.
        setState(locations[2].accuracy <= limVal && locations[3].accuracy <= limVal)

        // accuracy switched from bad to good
        if (locations[0].accuracy > limVal
            && locations[1].accuracy > limVal
            && locations[2].accuracy <= limVal
            && locations[3].accuracy <= limVal
            && AppSettings.location.getGoodAccuracySound().enabled) {
            // Plays once on the edge: the two oldest points are above the limit and the two newest
            // at or below it.
            AppSettings.location.getGoodAccuracySound().soundSettings.playSound()
        }

        // accuracy switched from good to bad
        if (locations[0].accuracy <= limVal
            && locations[1].accuracy <= limVal
            && locations[2].accuracy > limVal
            && locations[3].accuracy > limVal
            && AppSettings.location.getBadAccuracySound().enabled) {
            // In this check, an accuracy equal to the limit counts as good.
            AppSettings.location.getBadAccuracySound().soundSettings.playSound()
        }
    }

    /**
     * Remember id of the given source, if it is supported.
     */
    fun addSource(currentSource: LocationSource) {
        if (LocationSources.isSupported(currentSource)) {
            // An unsupported source leaves the earlier id in place.
            JobManager.activeSourceId.updateValue(currentSource.getId(), false, true)
        }
    }

    /**
     * Clear remembered source id, if it belongs to the given source.
     */
    fun removeSource(currentSource: LocationSource) {
        if (JobManager.activeSourceId.resolveValue() == currentSource.getId()) {
            // The id is cleared only when it belongs to this source, so an id set later by another
            // source survives.
            JobManager.activeSourceId.updateValue(0L, false, true)
        }
    }
}
