package o

import android.content.Context
import android.location.Location
import android.location.LocationManager
import com.dradenia.locus.utils.math.InvalidInputDataException
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import java.util.concurrent.TimeUnit
import app.Logger4
import o.AppSettings as PrefsHolder
import o.PrefsRegistry as AppHolder
import o.HardwareButtonPrefs as AppContext2
import o.NavigationHolder as AppContext3
import o.TrackRecording as ActivityTracking

/**
 * Keeps track of received locations, smooths speed values and publishes the current position.
 */
object LocationTracker {

    /** Value returned when no averaged speed is available. */
    private const val INCORRECT_SPEED = 0.0f

    /**
     * Filter that smooths received coordinates. Created by the GPS filter setting, see
     * [updateLocationStats].
     */
    private var speedTracker: GeoTracker? = null

    /** Optional catalog that collects received coordinates. */
    private var routeCatalog: TrackRecord? = null

    /** Time of the last location passed to [speedTracker]. */
    private var lastPublishedTime: Long = 0L

    /** Time of the last valid location in milliseconds. */
    private var lastNavLocationTime: Long = 0L

    /** Job that plays the interpolated movement. */
    private var computeJob: Job? = null

    /** Time of last save of position to application preferences. */
    private var lastSaveMillis: Long = 0

    /** Last location published to [locationState]. */
    private var publishedLocation: Location2? = null

    /** Last received location, restored from preferences on start. */
    private var currentLocation: Location2 = Location2().also { loc ->
        val data: ByteArray? = PrefsHolder.instance.prefs().getBytes("KEY_BA_LAST_LOCATION")
            .takeIf { it.isNotEmpty() }
        if (data != null) {
            loc.read(data)
            loc.provider = ""
        } else {
            // default position when nothing is stored
            loc.latitude = 50.07967
            loc.longitude = 14.4298
        }
    }

    /** Copy of the last received location, before any filtering. */
    private var trackedLocation: Location2 = Location2(currentLocation)

    /** Lock used for single thread access to location data. */
    private val lockObject = Any()

    /** Published location, including interpolated steps. */
    private val locationState = MutableStateFlow<Location2?>(null)

    /** Received locations. */
    private val locationUpdates = MutableStateFlow<Location2?>(null)

    /**
     * Last applied GPS filter setting. Used for immediate filter refresh
     * in case the setting was changed.
     */
    private var updateCounter: Int = -1

    /** Speed smoother used for the moving state. */
    private var speedSmoother = PersistentSmoother(0.8)
    private var movingSmoother = ValueFilterAdvanced(ValueFilterAdvanced.Weighting.NO, 60, false)
        .apply { maxAge(TimeUnit.SECONDS.toMillis(60L)) }
    private var footSmoother = PersistentSmoother(0.999, "KEY_F_LOCATION_STATE_LAST_SPEED_MOVING_FOOT", 1.25)
    private var cyclingSmoother = PersistentSmoother(0.999, "KEY_F_LOCATION_STATE_LAST_SPEED_MOVING_CYCLE", 4.0)
    private var carSmoother = PersistentSmoother(0.999, "KEY_F_LOCATION_STATE_LAST_SPEED_MOVING_CAR", 15.0)
    private var pathSmoother = PersistentSmoother(0.99, "KEY_F_LOCATION_STATE_LAST_SPEED_MOVING", 0.0)
    private var distanceSmoother = ValueFilterAdvanced(ValueFilterAdvanced.Weighting.TIME, 15, false)
        .maxAge(15000L)
    private var speedSmootherDistance = ValueFilterAdvanced(ValueFilterAdvanced.Weighting.TIME, 15, false)
        .maxAge(15000L)

    /**
     * Second value computed between the last two valid locations, stored only when
     * the user moves fast enough. See [smoothSpeed].
     */
    private var lastSpeedValue: Float = 0f

    /** This tracker, as the location sources reach it. */
    @JvmField
    val instance: LocationTracker = this

    // LOCATION MANIPULATION
    /**
     * The last received location as an android Location (always a new instance).
     * @param newInstance read from a copy of the stored location (see [lastLocation])
     */
    fun getLocation(newInstance: Boolean): Location {
        return LocationUtils.toAndroid(lastLocation(newInstance))
    }

    /** The last usable location as a track point, or null when there is none. */
    val currentTrack: TrackPoint?
        get() = lastLocationOrNull()?.let { TrackPoint(it) }

    /** The last usable location as an android Location, or null when there is none. */
    fun lastKnownLocation(): Location? = lastLocationOrNull()?.let { LocationUtils.toAndroid(it) }

    /** Copy of the last received location (same as [lastLocation]). */
    fun getLastLocation(): Location2 = lastLocation()

    /**
     * The last usable location, `null` when there is none; a new copy with [newInstance], else
     * the stored object (as [lastLocation]).
     */
    fun getLastLocation(newInstance: Boolean): Location2? =
        if (validLocation() == null) null else lastLocation(newInstance)

    /** The last usable location (a copy), or null and the reason there is none. */
    fun getLastLocationResult(): kotlin.Pair<Location2?, CharSequence> {
        val loc = getLastLocation(true)
        return if (loc != null) kotlin.Pair(loc, "")
        else kotlin.Pair(null, ResourceUtils.getString(com.dradenia.locus.core.R.string.no_location))
    }

    /** The altitude settings changed: they are written now, new locations follow them. */
    fun onAltitudeSettingsChanged() {
        StrictModeHelper.update()
    }

    /** New copy of the last received location, for a source to send again (see [lastLocation]). */
    fun createLocation(newInstance: Boolean): Location2 = lastLocation(newInstance)

    /** Time of the last valid location (same as [lastNavTime]). */
    fun lastUpdateTime(): Long = lastNavTime()

    /** A fix of the location source of kind [sourceMode] (see [onNewLocation]). */
    fun update(location: Location, sourceMode: GnssSourceMode) {
        onNewLocation(LocationUtils.toLocation2(location), SourceMode.valueOf(sourceMode.name))
    }

    /** A location of unknown source (see [onNewLocation]). */
    fun update(location: Location2) = onNewLocation(location)

    /** The location source changed: the filtering of the last source's locations starts anew. */
    fun onSourceChanged() = reset()

    /**
     * Get copy of the last received location, as it was before any filtering.
     *
     * @return last received location
     */
    fun currentLocationCopy(): Location2 {
        // Returns the stored instance; onNewLocation replaces it with a new copy on each update
        // instead of changing it.
        return trackedLocation
    }

    /**
     * Provide accessibility to current location state, that can be interpolated.
     */
    fun locationStateFlow(): MutableStateFlow<Location2?> {
        return locationState
    }

    /**
     * Get time of last valid location.
     *
     * @return time of last valid location
     */
    fun lastNavTime(): Long {
        return lastNavLocationTime
    }

    /**
     * Returns the last received location.
     *
     * @param newInstance create new instance of location
     */
    fun lastLocation(newInstance: Boolean = true): Location2 {
        // With false the stored object is returned, and changes made by the caller change the
        // tracker state.
        return if (newInstance) {
            Location2(currentLocation)
        } else currentLocation
    }

    /**
     * Returns the last received location if it is a valid fix.
     *
     * @param newInstance         if we want new instance of location or reference to the stored one
     * @param newerThanTimeSecond minimum value required from the GPS source, ignored when not positive
     */
    fun locationOrNull(newInstance: Boolean = true, newerThanTimeSecond: Int = 0): Location2? {
        // validUtcTimer is 0 only for a positive limit the GPS source has not reached, e.g. limit
        // 10 with 4 active seconds returns null.
        val validUtcTimer = if (newerThanTimeSecond > 0
                && GpsSourceManager.instance.activeSeconds() < newerThanTimeSecond)
            0
        else
            1

        val loc = if (LocationUtils.isValidFix(currentLocation) && validUtcTimer != 0)
            currentLocation
        else
            null
        if (loc != null) {
            // check if we want new instance
            return if (newInstance) {
                Location2(loc)
            } else loc
        }
        return null
    }

    /**
     * Returns last known usable location.
     * @param newOrCopy          if a new instance or reference is needed
     * @return returns usable location or null if none is available
     */
    fun validLocation(newOrCopy: Boolean = true): Location2? {
        // Null only when the location is neither a valid fix nor usable; a usable non-fix location
        // is still returned.
        val loc = if (!LocationUtils.isValidFix(currentLocation) && !LocationUtils.isUsable(currentLocation)) {
            null
        } else currentLocation

        if (loc != null) {
            return if (newOrCopy) {
                Location2(loc)
            } else loc
        }
        return null
    }

    /**
     * Tries to retrieve best possible location. A recent usable location is returned directly,
     * otherwise last known locations of all system providers are compared with our own.
     * @return retrieves best possible location or NULL
     */
    fun bestLocation(): Location2? {
        // check if current provided location is OK and recent
        val refLocation = validLocation(true)
        // A usable location younger than 5 s is returned without asking the system providers.
        if (refLocation != null
                && LocationUtils.ageMillis(refLocation) < 5000L) {
            return refLocation
        }

        var lastLocation: Location? = null
        val locationManager = ContextHolder.instance.appContext()
                .getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // iterate thru all available providers
        val providers = locationManager.getProviders(false)
        // With equal times the strict comparison keeps the first one seen, i.e. the later provider
        // in the list.
        for (i in providers.indices.reversed()) {
            // A failing provider is logged and skipped, so the others are still checked.
            try {
                val loc = locationManager.getLastKnownLocation(providers[i])

                // check if location is available for current provider
                if (loc != null) {
                    val logger = LogCategory.default
                    if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
                        Logger4.d(null, LogFormatter.format(logger, null),
                                "getLastKnownLocation(), provider: " + providers[i] + ", loc: " + loc, *arrayOf())
                    }

                    // store last location
                    if (lastLocation == null || lastLocation.time < loc.time) {
                        lastLocation = loc
                    }
                }
            } catch (e: Exception) {
                Logger4.e(e, "getLastKnownLocation()")
            }

        }

        // decide which location is most actual
        var lastInternalLoc = validLocation(true)
        if (lastInternalLoc == null) {
            // Falls back to the last received location, so lastInternalLoc is never null below.
            lastInternalLoc = lastLocation(true)
        }
        // On equal times our own location wins.
        if (lastLocation != null && lastLocation.time > lastInternalLoc.time) {
            // system location is newer than ours
            lastInternalLoc = LocationUtils.fromAndroid(lastLocation)
        }
        // Null is returned only when even the chosen location has no coordinates.
        return if (GeoMath.hasCoordinates(lastInternalLoc)) lastInternalLoc else null
    }

    /**
     * Returns location as pair of location and unavailable reason message.
     * @return returns location and unavailable reason message
     */
    fun unavailableReason(): Pair<Location2?, CharSequence> {
        // check if GPS is available
        if (!GpsSourceManager.instance.isEnabled()) {
            return Pair(null, ResourceHelper.text(com.dradenia.locus.core.R.string.function_require_gps_on))
        }

        // retrieve possible location
        val loc = locationOrNull()
        if (!GeoMath.hasCoordinates(loc)) {
            return Pair(null, ResourceHelper.text(com.dradenia.locus.core.R.string.gps_signal_not_yet_available))
        }
        return Pair(loc, "")
    }

    /**
     * Method that handle receiving location from all possible providers.
     * @param location     current location
     * @param sourceMode     source of the location
     */
    fun onNewLocation(location: Location2, sourceMode: SourceMode = SourceMode.UNDEFINED) {
        // print debug info about location
        val logger = LogCategory.default
        if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(null, LogFormatter.format(logger, null),
                    "onNewLocation(" + LocationUtils.toLogString(location) + ", " + sourceMode + ")",
                    *arrayOf())
        }

        // Any exception is only logged, so fields already assigned before the failure (e.g.
        // trackedLocation) keep their new values.
        try {
            // All location state changes under this lock; reset() takes the same lock, which is
            // reentrant, so calling it from inside is allowed.
            synchronized(lockObject) {
                // get last known position
                val lastPosition = lastLocation(false)

                // store original location without any correction
                trackedLocation = Location2(location)

                // save location only for GNSS source
                if (sourceMode == SourceMode.GNSS) {
                    saveLocation(trackedLocation)
                }

                // check if new location is valid
                if (LocationUtils.isValidFix(location)) {
                    lastNavLocationTime = location.time

                    // filter coordinates and update speed
                    updateLocationStats(location)

                    // update speed smoothers
                    addToTrack(location)

                    LocationRecorder.instance.record(LocationRecorder.instance.session(), location)

                    // update speed with new values if possible
                    if (LocationUtils.isValidFix(lastPosition)) {
                        // apply calculations only when there is already
                        // some known position
                        smoothSpeed(lastPosition, location)
                    }
                } else if (LocationUtils.isValidFix(lastPosition)) {
                    // Smoothers are cleared once, on the first invalid location after a valid one;
                    // further invalid locations do not reset again.
                    reset()
                }

                // stop running interpolation
                computeJob?.cancel()

                // update current location to be fresh
                currentLocation = location
                locationUpdates.value = location

                // check if we want interpolation
                if (AppContext2.instance.smoothMovement().currentValue()
                        && LocationUtils.isValidFix(lastPosition)
                        && lastPosition.speed > 0.25f
                        && LocationUtils.isValidFix(location)
                        && location.speed > 0.25f
                        && location.hasBearing()) {
                    // Interpolation needs two moving valid fixes (speed above 0.25) and a bearing
                    // on the new one; otherwise the location is published at once.
                    CoroutineLauncher.launchOnMain {
                        computeJob = launch {
                            interpolateRoute(lastPosition, location)
                        }
                    }
                } else {
                    locationState.value = location
                    // Stored so the next interpolation starts from what was last shown.
                    publishedLocation = location
                }

                // notify about a change in current position
                notifyAboutChange(LocationUtils.isValidFix(location))
            }
        } catch (e: Exception) {
            val errorLogger = LogCategory.default
            if (errorLogger.minPriority.priority <= LogLevel.ERROR.priority) {
                Logger4.e(e, LogFormatter.format(errorLogger, null),
                        "onNewLocation(" + LocationUtils.toLogString(location) + ")", *arrayOf())
            }
        }

    }

    private fun notifyAboutChange(isReal: Boolean) {
        val logger = LogCategory.default
        if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(null, LogFormatter.format(logger, null),
                    "notifyAboutChange(" + isReal + "), loc:" + currentLocation.summary +
                            ", navActive:" + Navigation.isActive,
                    *arrayOf())
        }

        // post event when somebody listens for it
        val bus = EventBus.getDefault()
        // The event is built only when somebody subscribes for it.
        if (bus.hasSubscriberForEvent(LocationEvents.LocationChanged::class.java)) {
            bus.post(LocationEvents.LocationChanged(lastLocation(), isReal))
        }

        // handle situation only with real position
        var useNavLocation = false
        var alternativeLoc: Location2? = null
        // With navigation active and the setting on, navigation gets the real location directly
        // and is skipped in the listener loop below.
        if (isReal && Navigation.isActive
                && AppHolder.instance.useNavLocation().currentValue()) {
            // if navigation is active and user wants, provide navigation
            // position to other listeners
            val navigation = AppContext3.instance.navigation()!!
            AppContext3.instance.onLocationChanged(lastLocation())
            useNavLocation = true
            if (navigation.hasPosition()) {
                alternativeLoc = lastLocation()
                alternativeLoc.latitude = navigation.position().latitude
                alternativeLoc.longitude = navigation.position().longitude
            }
        }

        // provide location to all listeners
        GpsSourceManager.instance.forEachListener { listener ->
            if (!useNavLocation || listener !== AppContext3.instance) {
                if (listener.wantsRealLocation()) {
                    // provide real position
                    listener.onLocationChanged(lastLocation())
                } else {
                    // Each listener gets its own copy, so one listener changing it cannot affect
                    // another.
                    listener.onLocationChanged(
                            alternativeLoc?.let { Location2(it) } ?: lastLocation())
                }
            }
        }
    }

    /**
     * Filters coordinates of received location by the filter selected in settings and
     * updates speed and bearing of the location from the filter.
     */
    private fun updateLocationStats(location: Location2) {
        // check if we should recreate the filter
        val timeUpdate = AppHolder.instance.gpsFilter().intValue()
        // The filter is rebuilt only when the setting changes; updateAll sets -1 to force it.
        if (updateCounter != timeUpdate) {
            updateCounter = timeUpdate
            // An unknown setting value leaves no filter, and locations pass unchanged.
            speedTracker = when (timeUpdate) {
                ResourceHelper.integer(com.dradenia.locus.core.R.integer.VALUE_GPS_LOCATION_FILTER_LIGHT) -> GeoTracker(2.0)
                ResourceHelper.integer(com.dradenia.locus.core.R.integer.VALUE_GPS_LOCATION_FILTER_MEDIUM) -> GeoTracker(7.0)
                ResourceHelper.integer(com.dradenia.locus.core.R.integer.VALUE_GPS_LOCATION_FILTER_HEAVY) -> GeoTracker(30.0)
                else -> null
            }

            // Resetting the time makes the first update after recreating the filter use a time
            // step of zero instead of the gap since an older location.
            lastPublishedTime = location.time
        }

        // update location with filter
        if (speedTracker != null) {
            val parentTrack = routeCatalog?.points()
            if (parentTrack != null) {
                // The catalog receives the raw coordinates, before filtering.
                parentTrack.add(Location2(location.latitude, location.longitude))
            }

            // The time step is in seconds, e.g. locations 1500 ms apart give 1.5.
            speedTracker!!.update(
                    location.latitude,
                    location.longitude,
                    (location.time - lastPublishedTime) / 1000.0)
            lastPublishedTime = location.time

            // store new filtered coordinates
            val dataStore = speedTracker!!.position()
            // The received object itself is overwritten, so everything after this in onNewLocation
            // sees filtered values.
            location.latitude = dataStore[0]
            location.longitude = dataStore[1]
            location.speed = speedTracker!!.computeSpeed(location.altitude.toFloat())

            // bearing is updated only when moving
            if (location.speed > 0.25f) {
                // Below 0.25 the bearing is left as received, so a standing user keeps the last
                // direction.
                location.bearing = speedTracker!!.bearing().toFloat()
            }
        }
    }

    /** Feeds speed of the location into the speed smoothers. */
    private fun addToTrack(location: Location2) {
        // Locations without speed feed none of the smoothers.
        if (!location.hasSpeed()) {
            return
        }

        speedSmoother.add(location.speed.toDouble())
        movingSmoother.add(location.speed.toDouble())
        // Speeds below 0.5 feed only the general smoothers, not the per-mode ones.
        if (location.speed >= 0.5f) {
            pathSmoother.add(location.speed.toDouble())

            // A listed activity type selects the smoother; only when none matched is the active
            // route type used.
            var specialized = false
            if (ActivityTracking.enabled) {
                val trackId = ActivityTracking.current().activityType
                when (trackId) {
                    12, 13, 14, 39, 40 -> {
                        carSmoother.add(location.speed.toDouble())
                        specialized = true
                    }
                    15 -> {
                        footSmoother.add(location.speed.toDouble())
                        specialized = true
                    }
                    20, 22 -> {
                        cyclingSmoother.add(location.speed.toDouble())
                        specialized = true
                    }
                    19, 25 -> {
                        footSmoother.add(location.speed.toDouble())
                        specialized = true
                    }
                }
            }

            // otherwise use type of the active route
            val group = AppContext3.instance.activeTrack()
            if (!specialized && group != null) {
                val typeId = group.routeTypeId()
                when {
                    RouteTypes.instance.isCar(typeId) -> carSmoother.add(location.speed.toDouble())
                    RouteTypes.instance.isCycle(typeId) -> cyclingSmoother.add(location.speed.toDouble())
                    RouteTypes.instance.isFoot(typeId) -> footSmoother.add(location.speed.toDouble())
                }
            }
        }
    }

    /**
     * Computes altitude changes between two received positions, in time and in distance.
     */
    private fun smoothSpeed(startLocation: Location2, targetLocation: Location2) {
        val delta = (targetLocation.time - startLocation.time) / 1000.0
        val dest = DoubleArray(2)

        GeoMath.instance.computeDistanceAndBearing(
                startLocation.latitude, startLocation.longitude,
                targetLocation.latitude, targetLocation.longitude, dest)

        val distance = dest[0]
        // Pairs closer than 0.05 s or 0.1 apart, or with time going backwards, are ignored.
        if (delta <= 0.05 || distance <= 0.1) {
            // this location pair don't have sufficient information
            return
        }

        // Altitude change per second, e.g. a rise of 10 over 5 s gives 2.0.
        val speed = (targetLocation.altitude - startLocation.altitude) / delta
        speedSmootherDistance.add(speed)

        // change per distance only when moving
        if (distance / delta >= 0.5) {
            // Altitude change per distance, e.g. a rise of 10 over 200 gives 0.05; added only at
            // horizontal speed of at least 0.5 per second.
            val distanceChange = (targetLocation.altitude - startLocation.altitude) / distance
            distanceSmoother.add(distanceChange)
        }

        if (distance / delta >= 0.5 && targetLocation.speed > 0.5f) {
            // Stored only when moving; otherwise the previous value is kept.
            lastSpeedValue = dest[1].toFloat()
        }
    }

    // RESET HANDLING
    /**
     * Reset all data related to current position filtering like speed smoothers.
     */
    fun reset() {
        synchronized(lockObject) {
            // movingSmoother is not cleared here, so speedOrDefault keeps its values across a
            // reset.
            speedSmoother.reset()
            pathSmoother.reset()
            carSmoother.reset()
            cyclingSmoother.reset()
            footSmoother.reset()
            speedSmootherDistance.reset()
            distanceSmoother.reset()
            lastSpeedValue = 0f
            GpsSourceManager.instance.sourceFilter().reset()
        }
    }

    /**
     * Method calculates if user is currently moving.
     */
    fun isMoving(): Boolean {
        return currentSpeedFactor() > 0.5f
    }

    /**
     * Get value of speed factor, used to decide if user is in moving state.
     */
    fun currentSpeedFactor(): Float {
        // 0 when the smoother holds no value yet.
        return if (speedSmoother.hasValue()) speedSmoother.value().toFloat() else 0f
    }

    /**
     * Method returns current averaged speed value. If none is available, default value [INCORRECT_SPEED] is used.
     */
    fun speedOrDefault(): Float {
        // Any failure of the smoother gives INCORRECT_SPEED.
        return try {
            movingSmoother.value().toFloat()
        } catch (e: Exception) {
            INCORRECT_SPEED
        }

    }

    /** A location to work with while none was received: the default one (see [lastLocationOrDefault]). */
    fun requestLocation(): Location2 = lastLocationOrDefault() ?: Location2()

    /** Current averaged speed (m/s), see [speedOrDefault]. */
    fun speed(): Float = speedOrDefault()

    /** Course over ground: bearing (degrees) of the last location. */
    fun courseBearing(): Float = lastLocation(false).bearing

    /**
     * Returns speed factor with minimum 0.5, or default value when GPS is not enabled.
     */
    fun minSpeedFactor(): Float {
        // Floor of 0.5, e.g. a factor of 0.2 gives 0.5.
        return if (GpsSourceManager.instance.isEnabled()) Math.max(0.5f, currentSpeedFactor()) else SpeedDefaults.defaultFactor
    }

    /**
     * Returns speed factor for particular route type.
     */
    fun factorFor(mode: Int): Float {
        val inertia = when {
            RouteTypes.instance.isCar(mode) -> carSmoother
            RouteTypes.instance.isCycle(mode) -> cyclingSmoother
            RouteTypes.instance.isFoot(mode) -> footSmoother
            else -> pathSmoother
        }
        // Same floor of 0.5, also used when the chosen smoother has no value.
        return if (inertia.hasValue()) Math.max(0.5f, inertia.value().toFloat()) else 0.5f
    }

    /**
     * Returns averaged altitude change per second.
     */
    fun distanceFactor(): Float {
        // An empty smoother returns 0 without calling value().
        if (speedSmootherDistance.count() == 0) {
            return 0f
        }

        try {
            return speedSmootherDistance.value().toFloat()
        } catch (e: InvalidInputDataException) {
            return 0f
        }

    }

    /**
     * Returns averaged altitude change per distance. At least two values are required.
     */
    fun timeFactor(): Float {
        // At least two samples are required before an average is returned.
        if (distanceSmoother.count() < 2) {
            return 0f
        }

        try {
            return distanceSmoother.value().toFloat()
        } catch (e: InvalidInputDataException) {
            return 0f
        }

    }

    /**
     * @return last value stored by [smoothSpeed]
     */
    fun lastSpeed(): Float {
        return lastSpeedValue
    }

    // PROPERTIES
    /**
     * Save location to application preferences.
     */
    private fun saveLocation(loc: Location2) {
        // check if is possible to save location
        if (!GeoMath.hasCoordinates(loc) || loc.time <= 0) {
            return
        }

        // check type of location
        if (!LocationUtils.isUsable(loc) && !LocationUtils.isValidFix(loc)) {
            return
        }

        // max one save in 15 seconds
        val cTime = System.currentTimeMillis()
        // Saves at most once per 15 s of wall-clock time, e.g. after a save at 0 a call at 15000
        // ms is skipped and one at 15001 ms saves; lastSaveMillis changes only on a save.
        if (cTime - lastSaveMillis <= TimeUnit.SECONDS.toMillis(15)) {
            return
        }
        lastSaveMillis = cTime

        // save location
        PrefsHolder.instance.prefs()
                .putBytes("KEY_BA_LAST_LOCATION", loc.getAsBytes())
    }

    /**
     * Returns copy of last usable location. If no such value exists, NULL is returned.
     *
     * @return last usable location or NULL if none exists
     */
    fun lastLocationOrNull(): Location2? {
        return validLocation()
    }

    /**
     * Get copy of the last received location.
     *
     * @return copy of last received location
     */
    fun lastLocationCopy(): Location2 {
        return lastLocation()
    }

    /**
     * Returns copy of the last location if it is a valid fix.
     *
     * @return copy of last location or NULL
     */
    fun lastLocationOrDefault(): Location2? {
        return locationOrNull()
    }

    /**
     * Returns the last location if it is a valid fix.
     *
     * @param newInstance defines if a new instance of location is needed. If
     * false, a reference is returned.
     * @return reference to [currentLocation] or NULL
     */
    fun currentLocationOrNull(newInstance: Boolean): Location2? {
        return locationOrNull(newInstance, 0)
    }

    /**
     * Plays movement from the last published location towards a point ahead of the new location.
     * @param previousLocation    previous location
     * @param newLocation        new received position
     */
    private suspend fun interpolateRoute(previousLocation: Location2, newLocation: Location2) {
        // distance and bearing between previous and current location
        val velocityVector = previousLocation.distanceAndBearingTo(newLocation)

        val velocity = velocityVector[0]
        val angle = velocityVector[1]

        // point ahead of the new location, in 75 % of the last moved distance
        val interpolatedLocation = Geodesy.instance.destinationPoint(
                newLocation.longitude, newLocation.latitude,
                velocity * 0.75, angle.toDouble(), true)!!
        val interpolatedLocationAdvanced = GeometryConverter.toLocation2(interpolatedLocation)

        // start from the last published location
        val location = publishedLocation ?: return

        val route = location.distanceAndBearingTo(interpolatedLocationAdvanced)
        val routeDistance = route[0]
        val routeAngle = route[1]

        // play the movement in steps
        val playbackSteps: Long = 20
        val stepDelay: Long = 50
        // Steps run for i = 1..19, each after 50 ms, so playback takes about 950 ms and ends at
        // 19/20 of the route, e.g. a route of 40 moves 2 per step and stops at 38.
        for (i in 1L until playbackSteps) {
            // delay is the cancellation point; cancelling computeJob on the next location stops
            // playback here.
            delay(stepDelay)
            val distance = routeDistance / playbackSteps * i
            drawStep(location, distance.toDouble(), routeAngle.toDouble(), stepDelay * i, 0f)
        }
    }

    /**
     * Publish location moved from the base location.
     * @param baseLocation base location for computation
     * @param distance distance to move
     * @param angle angle of movement
     * @param interpolationDelta time added to the base location time
     * @param tolerance value subtracted from the bearing
     */
    private fun drawStep(baseLocation: Location2,
            distance: Double,
            angle: Double, interpolationDelta: Long, tolerance: Float) {

        // A step with no destination is skipped without stopping the remaining steps.
        val result = Geodesy.instance.destination(baseLocation.longitude, baseLocation.latitude, distance, angle)
        result ?: return

        // do copy of base location
        val newLocation = Location2(baseLocation)

        // change location coordinates and attributes
        newLocation.longitude = result.lon
        newLocation.latitude = result.lat
        newLocation.time = baseLocation.time + interpolationDelta
        newLocation.speed = baseLocation.speed
        // The only caller passes 0, so the bearing of the base location is kept.
        newLocation.bearing = baseLocation.bearing - tolerance

        // publish location
        locationState.value = newLocation
        publishedLocation = newLocation

    }

    /**
     * Forces the filter to be recreated and handles the last location again,
     * reduced to its coordinates.
     */
    fun updateAll() {
        updateCounter = -1
        val loc = lastLocation(false)
        // Only coordinates are passed, with source UNDEFINED, so this call never saves to
        // preferences.
        onNewLocation(Location2(loc.latitude, loc.longitude))
    }

    /** Same as [currentTrack]: the last usable location as a track point, or null. */
    fun getLastPoint(): TrackPoint? = currentTrack

}
