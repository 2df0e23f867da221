/*
 * Turns Android sensor readings into heading, pitch and roll, and passes them, along with pressure
 * and proximity readings, to registered SensorSource observers. Each add or remove of a source
 * compares a SensorRequirements snapshot taken before and after. When the needed sensors change,
 * manageSensors drops every registration and registers only what the current sources need, or
 * resets all state when none remain. Orientation comes from the rotation-vector sensor or from
 * accelerometer and magnetometer pairs. It flows through computeOrientation, postProcessAngles and
 * sendOrientation, where the sensor heading may be replaced by the tracker's course bearing or a
 * fixed heading. The source list is guarded by the companion's lock, and getInstance hands out one
 * shared instance until release.
 */
package o

import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.hardware.TriggerEvent
import android.hardware.TriggerEventListener
import android.view.Surface
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.callbackFlow
import java.util.Arrays
import app.Logger4
import o.AppContext as AppContext3

/**
 * Acts as a SensorEventListener for sensor callbacks and as a BackgroundTask, so GpsSourceManager
 * can deliver location updates that feed the course-bearing heading.
 */
@Suppress("TooManyFunctions", "LargeClass", "LongMethod", "LongParameterList", "NestedBlockDepth", "ReturnCount", "SwallowedException", "ThrowsCount", "TooGenericExceptionCaught", "TooGenericExceptionThrown", "TooManyFunctions", "UseIfEmptyOrIfBlank")
class SensorOrientation: SensorEventListener, BackgroundTask {

    /**
     * Snapshot of the sensor groups the current sources need, taken under the lock when
     * constructed. A flag is true only when at least one source asks for that group and the device
     * has the hardware. Value equality lets addSource and removeSource tell whether a list change
     * alters the needed sensors.
     */
    private inner class SensorRequirements {
        val requireMotion: Boolean
        val requireOrientation: Boolean
        val requirePressure: Boolean
        val requireThermo: Boolean
        val requireProximity: Boolean

        init {
            synchronized(lock) {
                // firstOrNull { } != null is an any-match. Motion also needs a non-null
                // significant-motion sensor, which manageSensors relies on when it uses !! on that
                // sensor.
                requireMotion = sensorSources.firstOrNull { it.requiresMotion() } != null &&
                        EnvironmentSensors.significantMotionSensor() != null
                requireOrientation = isOrientationRequired() && EnvironmentSensors.hasOrientationSensors()
                requirePressure = sensorSources.firstOrNull { it.requiresPressure() } != null &&
                        EnvironmentSensors.hasPressureSensor()
                requireThermo = sensorSources.firstOrNull { it.requiresTemperature() } != null &&
                        EnvironmentSensors.hasTemperatureSensor()
                requireProximity = sensorSources.firstOrNull { it.requiresProximity() } != null &&
                        EnvironmentSensors.hasProximitySensor()
            }
        }

        /**
         * A REQUIRED source counts only when the compass source preference is 0 or 2, the values
         * for which sendOrientation can use the sensor heading. With source 1 the heading always
         * comes from the course bearing. REQUIRED_SENSOR counts regardless of the preference.
         */
        private fun isOrientationRequired(): Boolean = sensorSources.firstOrNull {
            when (it.orientationRequirement()) {
                SensorSource.Requirement.REQUIRED -> PrefsRegistry.instance.compassSourcePref().source().let { compass ->
                    compass == 0 || compass == 2
                }
                SensorSource.Requirement.REQUIRED_SENSOR -> true

                else -> false
            }
        } != null

        /**
         * Compares all five flags, so two snapshots are equal exactly when the same sensor groups
         * would be registered.
         */
        override fun equals(other: Any?): Boolean {
            if (other !is SensorRequirements) {
                return false
            }

            return requireMotion == other.requireMotion &&
                    requireOrientation == other.requireOrientation &&
                    requirePressure == other.requirePressure &&
                    requireThermo == other.requireThermo &&
                    requireProximity == other.requireProximity
        }

        /**
         * Combines the same five flags that equals compares, keeping hashCode consistent with
         * equals.
         */
        override fun hashCode(): Int {
            var result = requireMotion.hashCode()
            result = 31 * result + requireOrientation.hashCode()
            result = 31 * result + requirePressure.hashCode()
            result = 31 * result + requireThermo.hashCode()
            result = 31 * result + requireProximity.hashCode()
            return result
        }

        /**
         * Used in the manageSensors debug log to show what was registered.
         */
        override fun toString(): String =
            "SensorRequirements [" +
                    "requireMotion: $requireMotion, " +
                    "requireOrientation: $requireOrientation, " +
                    "requirePressure: $requirePressure, " +
                    "requireProximity: $requireProximity, " +
                    "requireThermo: $requireThermo]"
    }

    /**
     * Non-null only while sensors are registered. manageSensors sets it to null after
     * unregistering, and obtainSensorManager fills it again on demand.
     */
    private var sensors: SensorManager? = null
    /**
     * Additions, removals, clearing and every notification loop hold the companion lock.
     */
    private val sensorSources: ArrayList<SensorSource> = ArrayList()

    /**
     * Offsets subtracted from raw pitch and roll in postProcessAngles. They are persisted in
     * AppSettings and loaded in init, and 0 is treated as unset.
     */
    private var pitchCalibration: Float = 0f
    private var rollCalibration: Float = 0f

    /**
     * Heading last delivered to sources, after choosing between the sensor and course heading and
     * applying any fixed-heading override.
     */
    var heading: Float = 0f
        private set

    // heading derived from the orientation sensors, corrected for display rotation and heading offset
    private var sensorHeading: Float = 0f

    /**
     * Calibrated and normalized pitch last delivered to sources. onLocationChanged reuses it when
     * resending.
     */
    var pitch: Float = 0f
        private set

    var roll: Float = 0f
        private set

    /**
     * Previous heading in degrees from the accelerometer/magnetometer path. angleDifference
     * measures the change from it, and only computeOrientationRaw updates it.
     */
    private var rawHeading: Float = 0f

    // course bearing reported by the location tracker
    private var lastHeading: Float = 0f
    /**
     * Wall-clock milliseconds of the latest reading from each sensor. computeOrientation compares
     * the two to decide whether the pair is recent enough to combine.
     */
    private var accelerometerTime: Long = 0
    private var magnetometerTime: Long = 0

    /**
     * Copies of the latest event values. They stay null until the first event and are reset by
     * clear.
     */
    private var accelerometerValues: FloatArray? = null
    private var magnetometerValues: FloatArray? = null

    /**
     * Latest rotation vector. While it is non-empty, computeOrientation always takes the
     * rotation-vector path and ignores the accelerometer and magnetometer values.
     */
    private var vectorRotation: FloatArray? = null
    /**
     * Length 16, so getRotationMatrixFromVector writes a 4x4 matrix, which getOrientation then
     * reads.
     */
    private lateinit var vectorValues: FloatArray
    /**
     * getRotationMatrix writes the rotation matrix into B and the inclination matrix into A. Only
     * B is read back.
     */
    private lateinit var rotationMatrixA: FloatArray
    private lateinit var rotationMatrixB: FloatArray

    /**
     * Low-pass state for the raw path. While null, the next raw computation seeds it with
     * unsmoothed readings instead of filtering.
     */
    private var smoothedAccelerometer: FloatArray? = null
    private var smoothedMagnetometer: FloatArray? = null
    /**
     * Receives azimuth, pitch and roll in radians from getOrientation in the raw path.
     */
    private lateinit var smoothedOrientation: FloatArray
    /**
     * Constructed with 3 in clear. It averages recent heading changes to choose the low-pass
     * strength.
     */
    private lateinit var rollingWindow: RollingWindow

    /**
     * One mean filter per angle for the rotation-vector path, built from the compassSmoothing
     * preference. clear rebuilds them, so a new smoothing value takes effect only after a clear.
     */
    private lateinit var headingFilter: AngleMeanFilter
    private lateinit var pitchFilter: AngleMeanFilter
    private lateinit var rollFilter: AngleMeanFilter

    /**
     * Uncalibrated pitch and roll from the last processed reading. calibratePitch and
     * calibrateRoll store them as the new zero.
     */
    private var lastPitch: Float = 0f
    private var lastRoll: Float = 0f

    // significant motion is a one-shot trigger sensor, so it is requested again after each trigger
    private val motionTrigger = object : TriggerEventListener() {
        override fun onTrigger(event: TriggerEvent) {
            val logCategory = LogCategory.default
            if (logCategory.minPriority.priority <= LogLevel.DEBUG.priority) {
                Logger4.d(
                    null, LogFormatter.format(logCategory, null), "MOTION")
            }
            // Goes through the nullable field, so after manageSensors has unregistered and set
            // sensors to null, a late trigger does not re-arm.
            sensors?.requestTriggerSensor(this, event.sensor)
        }
    }

    /**
     * Cold flow that, while collected, registers an adapter source requiring orientation and emits
     * each sensorHeading it receives. awaitClose removes the adapter once the collector stops.
     */
    private val flowSource = callbackFlow<Float> {
        val adapter = object: SensorSource {
            override fun orientationRequirement(): SensorSource.Requirement =
                SensorSource.Requirement.REQUIRED
            override fun onPressureChanged(value: Float) = Unit
            override fun onProximityChanged(distance: Float, maxRange: Float) = Unit

            override fun onOrientationChanged(heading: Float, pitch: Float, roll: Float, sensorHeading: Float) {
                trySend(sensorHeading)
            }
        }

        addSource(adapter)
        awaitClose {
            removeSource(adapter)
        }
    }

    init {

        // Persisted calibrations are loaded before any readings arrive, so the first delivered
        // pitch and roll are already corrected.
        pitchCalibration = AppSettings.getInstance().get("KEY_F_CALIB_PITCH_VALUE", 0f)
        rollCalibration = AppSettings.getInstance().get("KEY_F_CALIB_ROLL_VALUE", 0f)

        // Initialises the lateinit buffers and filters. Sensor callbacks read them, so they must
        // exist before any source is added.
        clear()

        // Logs the device's sensor list only when the boolean field read through the ClassLookup
        // result is true. The same check gates the debug logs further down.
        val c = ClassLookup.find(4, '\u0000', 261)
        if ((c as Class<*>).getField("PlaybackStateCompat").getBoolean(null)) {
            EnvironmentSensors.logSensorList()
        }
    }

    /**
     * Resets the angles, filters and buffered sensor values.
     */
    private fun clear() {
        heading = 0f
        pitch = 0f
        lastPitch = 0f
        roll = 0f
        lastRoll = 0f
        // With the rotation vector cleared, computeOrientation falls back to the
        // accelerometer/magnetometer path until a new rotation-vector event arrives.
        vectorRotation = null
        vectorValues = FloatArray(16)

        // Recreated with the current smoothing preference, which also discards any averaged
        // history.
        headingFilter = AngleMeanFilter(PrefsRegistry.compassSmoothing.getValue())
        pitchFilter = AngleMeanFilter(PrefsRegistry.compassSmoothing.getValue())
        rollFilter = AngleMeanFilter(PrefsRegistry.compassSmoothing.getValue())

        // Clearing both raw and smoothed values makes the raw path wait for fresh readings and
        // then reseed its low-pass state.
        magnetometerValues = null
        magnetometerTime = 0
        smoothedMagnetometer = null
        accelerometerValues = null
        accelerometerTime = 0
        smoothedAccelerometer = null
        rollingWindow = RollingWindow(3)

        rawHeading = 0f

        rotationMatrixB = FloatArray(9)
        rotationMatrixA = FloatArray(9)

        smoothedOrientation = FloatArray(3)
    }

    /**
     * Adds a [SensorSource] to the observers set. If the given listener is already known to this sensor, it is ignored.
     * @param listener The listener to add
     */
    fun addSource(listener: SensorSource) {
        // Adding the same listener twice is ignored, so it is notified once per reading.
        if (sensorSources.contains(listener)) {
            return
        }

        // Snapshot taken before the add so it can be compared with the state afterwards.
        val oldRequirements = SensorRequirements()

        synchronized(lock) {
            sensorSources.add(listener)
        }

        // When the needed sensors change, everything is re-registered. Otherwise only the location
        // listener is refreshed, which for compass sources 1 and 2 also resets lastHeading to 0.
        if (oldRequirements != SensorRequirements()) {
            manageSensors()
        } else {
            registerTask()
        }
    }

    /**
     * Removes a [SensorSource] from the observers set. If the given listener is not known to this sensor, it is ignored.
     * @param listener The listener to remove
     */
    fun removeSource(listener: SensorSource?) {
        if (listener != null && sensorSources.contains(listener)) {
            val oldRequirements = SensorRequirements()
            synchronized(lock) {
                sensorSources.remove(listener)
            }

            // Also re-registers when the list becomes empty, so manageSensors unregisters
            // everything and clears the state.
            if (oldRequirements != SensorRequirements() ||
                sensorSources.size == 0) {
                manageSensors()
            }
        }
    }

    /** Same as [addSource] (the name the map view uses). */
    fun register(listener: SensorSource) = addSource(listener)

    /** Same as [removeSource] (the name the map view uses). */
    fun unregister(listener: SensorSource?) = removeSource(listener)

    /**
     * Removes all sources and unregisters from the sensors.
     */
    private fun removeAllSources() {
        // The list is emptied under the lock, so manageSensors sees no sources, unregisters every
        // sensor and clears state.
        synchronized(lock) {
            sensorSources.clear()
        }

        manageSensors()
    }

    /**
     * (Re)registers this instance with the sensor manager according to the requirements of the current sources.
     */
    fun manageSensors() {
        // Requirements are read before tearing down so they reflect the current source list.
        val requirements = SensorRequirements()

        // All sensor listeners and the motion trigger are removed first, so the registrations
        // below start from nothing and none are left over from earlier requirements.
        var sensorManager = sensors
        if (sensorManager != null) {
            sensorManager.unregisterListener(this)
            EnvironmentSensors.significantMotionSensor()?.let { sensorManager.cancelTriggerSensor(motionTrigger, it) }
            sensors = null
        }

        unregisterTask()

        // nothing to register when no sources are left
        if (sensorSources.size == 0) {
            clear()
            return
        }

        sensorManager = obtainSensorManager()

        val c = ClassLookup.find(4, '\u0000', 261)
        if ((c as Class<*>).getField("PlaybackStateCompat").getBoolean(null)) {
            val logCategory = LogCategory.default
            if (logCategory.minPriority.priority <= LogLevel.DEBUG.priority) {
                Logger4.d(
                    null, LogFormatter.format(logCategory, null), "manageSensors(), req: $requirements")
            }
        }

        // The rotation-vector sensor is preferred unless it is missing or the raw-sensors
        // preference is on. The fallback pairs accelerometer and magnetometer, both at UI rate.
        if (requirements.requireOrientation) {
            val sensor = EnvironmentSensors.rotationVectorSensor()

            if (sensor != null && !PrefsRegistry.instance.rawSensorsPref().isEnabled()) {
                sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI)
            } else {
                sensorManager.registerListener(this, EnvironmentSensors.accelerometerSensor(), SensorManager.SENSOR_DELAY_UI)
                sensorManager.registerListener(this, EnvironmentSensors.magneticFieldSensor(), SensorManager.SENSOR_DELAY_UI)
            }

        } else {
            // When orientation is not needed, the stored angles and buffers are reset so stale
            // values are not reused later.
            clear()
        }

        if (requirements.requireMotion) {
            // requireMotion is true only when significantMotionSensor() returned non-null, which
            // is what the !! depends on.
            sensorManager.requestTriggerSensor(motionTrigger, EnvironmentSensors.significantMotionSensor()!!)
        }

        // Pressure, proximity and temperature are registered at the normal rate, each only if some
        // source needs it.
        if (requirements.requirePressure) {
            sensorManager.registerListener(this, EnvironmentSensors.pressureSensor(), SensorManager.SENSOR_DELAY_NORMAL)
        }

        if (requirements.requireProximity) {
            sensorManager.registerListener(this, EnvironmentSensors.proximitySensor(), SensorManager.SENSOR_DELAY_NORMAL)
        }

        if (requirements.requireThermo) {
            sensorManager.registerListener(this, EnvironmentSensors.temperatureSensor(), SensorManager.SENSOR_DELAY_NORMAL)
        }

        registerTask()
    }

    private fun registerTask() {
        // Course bearing is needed only for compass sources 1 and 2. For source 0 no location
        // listener is added.
        when (PrefsRegistry.instance.compassSourcePref().source()) {
            1, 2 -> {
                GpsSourceManager.addListener(this)
                lastHeading = 0f
            }
        }
    }

    private fun unregisterTask() {
        GpsSourceManager.removeListener(this)
    }

    private fun obtainSensorManager(): SensorManager {
        // Reuses the current manager if set. Otherwise it fetches one from EnvironmentSensors and
        // keeps it in sensors.
        if (sensors == null) {
            sensors = EnvironmentSensors.getSensorManager()
        }
        return sensors!!
    }

    override fun getPriority(): BackgroundTask.Priority = BackgroundTask.Priority.MEDIUM

    override val mode: BackgroundTask.Mode
        get() = BackgroundTask.Mode.FOREGROUND

    /**
     * Satellite updates are not used.
     */
    override fun onSatellites(satellitesSeen: Int, satellites: List<Satellite>) {
    }

    override fun onLocationChanged(location: Location2) {
        val c = ClassLookup.find(4, '\u0000', 261)
        if ((c as Class<*>).getField("PlaybackStateCompat").getBoolean(null)) {
            val logCategory = LogCategory.default
            if (logCategory.minPriority.priority <= LogLevel.DEBUG.priority) {
                Logger4.d(
                    null, LogFormatter.format(logCategory, null),
                    "onLocationChanged($location), bearing: ${location.bearing()}, " +
                            "${location.hasBearing()}, courseBearing: ${LocationTracker.instance.courseBearing()}")
            }
        }

        // The heading comes from LocationTracker's course bearing, not from this location's
        // bearing. It is resent with the current pitch and roll, so sources are updated even
        // without new sensor events.
        lastHeading = LocationTracker.instance.courseBearing()
        sendOrientation(pitch, roll)
    }

    override fun onSensorChanged(event: SensorEvent) {
        val c = ClassLookup.find(4, '\u0000', 261)
        if ((c as Class<*>).getField("PlaybackStateCompat").getBoolean(null)) {
            val logCategory = LogCategory.default
            if (logCategory.minPriority.priority <= LogLevel.DEBUG.priority) {
                Logger4.d(
                    null, LogFormatter.format(logCategory, null),
                    "onSensorChanged($event), type: ${event.sensor.type}, values: ${Arrays.toString(event.values)}")
            }
        }

        when (event.sensor.type) {
            // Only accelerometer events trigger a computation. Magnetometer events just store
            // their values, so updates follow the accelerometer's rate.
            Sensor.TYPE_ACCELEROMETER -> {
                accelerometerValues = event.values.clone()
                accelerometerTime = System.currentTimeMillis()
                computeOrientation()
            }

            Sensor.TYPE_MAGNETIC_FIELD -> {
                magnetometerValues = event.values.clone()
                magnetometerTime = System.currentTimeMillis()
            }

            // The rotation vector is recomputed on every event, and its accuracy is passed on to
            // AccuracyMonitor.
            Sensor.TYPE_ROTATION_VECTOR -> {
                vectorRotation = vectorOf(event)

                computeOrientation()

                AccuracyMonitor.instance.update(event.accuracy)
            }

            Sensor.TYPE_PRESSURE -> {
                // The first value is the reading. It is recorded and delivered to every source
                // while holding the lock.
                val value = event.values[0]

                synchronized(lock) {
                    SensorRecorder.instance.recordPressure(value)
                    sensorSources.forEach {
                        it.onPressureChanged(value)
                    }
                }
            }

            Sensor.TYPE_PROXIMITY -> {
                val value = event.values[0]

                synchronized(lock) {
                    sensorSources.forEach {
                        // The sensor's maximumRange is passed along so sources can interpret the
                        // distance.
                        it.onProximityChanged(value, event.sensor.maximumRange)
                    }
                }
            }

            Sensor.TYPE_AMBIENT_TEMPERATURE -> {
                val values = event.values
                synchronized(lock) {
                    sensorSources.forEach {
                        // no listener callback for temperature values
                    }
                }
            }

            Sensor.TYPE_SIGNIFICANT_MOTION -> {
                val logCategory = LogCategory.default
                if (logCategory.minPriority.priority <= LogLevel.DEBUG.priority) {
                    Logger4.d(
                        null, LogFormatter.format(logCategory, null), "MOTION")
                }
                synchronized(lock) {
                    sensorSources.forEach {
                        // no listener callback for significant motion
                    }
                }
            }
        }
    }

    /**
     * The accuracy of an orientation sensor changed: the calibration dialog is offered when it
     * drops.
     */
    override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {
        // Accelerometer accuracy changes do not open the calibration dialog.
        if (sensor.type == Sensor.TYPE_ROTATION_VECTOR || sensor.type == Sensor.TYPE_MAGNETIC_FIELD) {
            CompassCalibrationDialog.onAccuracyChanged(accuracy)
        }
    }

    private fun vectorOf(event: SensorEvent): FloatArray {
        val retVal: FloatArray
        // Events with more than four values keep only the first four, copied into the reused
        // vectorRotation array. For example, a five-value event drops its last value. Shorter
        // events are cloned whole.
        if (event.values.size > 4) {
            if (vectorRotation == null) {
                vectorRotation = FloatArray(4)
            }
            System.arraycopy(event.values, 0, vectorRotation, 0, 4)
            retVal = vectorRotation!!
        } else {
            retVal = event.values.clone()
        }
        return retVal
    }

    private fun computeOrientation() {
        // A non-empty rotation vector always wins over the accelerometer/magnetometer pair.
        if ((vectorRotation?.size ?: 0) > 0) {
            computeOrientationRotation()
            return
        }

        if (accelerometerValues == null || accelerometerValues!!.isEmpty()) {
            val logCategory = LogCategory.default
            if (logCategory.minPriority.priority <= LogLevel.DEBUG.priority) {
                Logger4.d(
                    null, LogFormatter.format(logCategory, null), "computeOrientation(), no vector data available")
            }
            return
        }
        if (magnetometerValues == null || magnetometerValues!!.isEmpty()) {
            val logCategory = LogCategory.default
            if (logCategory.minPriority.priority <= LogLevel.DEBUG.priority) {
                Logger4.d(
                    null, LogFormatter.format(logCategory, null), "computeOrientation(), no vector data available")
            }
            return
        }

        // Worked example: accelerometer at 10000 ms and magnetometer at 3000 ms gives 7000, so
        // state is cleared and sensors are re-registered. A gap of 2500 skips this reading. A gap
        // of at most 1000 is computed.
        val diffA = Math.abs(accelerometerTime - magnetometerTime)
        if (diffA > 5000) {
            val logCategory = LogCategory.default
            if (logCategory.minPriority.priority <= LogLevel.WARN.priority) {
                Logger4.w(
                    null, LogFormatter.format(logCategory, null),
                    "computeOrientation(), time diff too high, reconnect to sensors")
            }
            // clear also resets vectorRotation and the timestamps, so manageSensors re-registers
            // from scratch.
            clear()
            manageSensors()
            return
        }
        if (diffA > 1000) {
            val logCategory = LogCategory.default
            if (logCategory.minPriority.priority <= LogLevel.WARN.priority) {
                Logger4.w(
                    null, LogFormatter.format(logCategory, null),
                    "computeOrientation(), time diff too high, waiting on fresh data")
            }
            return
        }
        computeOrientationRaw()
    }

    private fun computeOrientationRotation() {

        val c = ClassLookup.find(4, '\u0000', 261)
        if (((c as Class<*>).getField("PlaybackStateCompat").getBoolean(null))) {
            val logCategory = LogCategory.default
            if (logCategory.minPriority.priority <= LogLevel.DEBUG.priority) {
                Logger4.d(
                    null, LogFormatter.format(logCategory, null),
                    "computeOrientationRotation(), vector: ${Arrays.toString(vectorRotation)}")
            }
        }

        // The rotation vector can be null after clear, so this returns without computing anything.
        if (vectorRotation == null) {
            return
        }

        SensorManager.getRotationMatrixFromVector(vectorValues, vectorRotation)
        val orientation = FloatArray(3)
        SensorManager.getOrientation(vectorValues, orientation)

        // Unfiltered angles are recorded, converted from radians to degrees by multiplying by
        // 180/π.
        SensorRecorder.instance.recordOrientation(
            orientation[0] * 57.29577951308232,
            orientation[1] * 57.29577951308232,
            orientation[2] * 57.29577951308232)

        // Each angle goes through its own mean filter in degrees. This local rawHeading shadows
        // the field and leaves the field unchanged.
        val rawHeading = headingFilter
            .filter(orientation[0] * 57.29577951308232)
            .toFloat()
        val rawPitch = pitchFilter
            .filter(orientation[1] * 57.29577951308232)
            .toFloat()
        val rawRoll = rollFilter
            .filter(orientation[2] * 57.29577951308232)
            .toFloat()

        postProcessAngles(rawHeading, rawPitch, rawRoll)
    }

    private fun computeOrientationRaw() {
        val c = ClassLookup.find(4, '\u0000', 261)
        if (((c as Class<*>).getField("PlaybackStateCompat").getBoolean(null))) {
            val logCategory = LogCategory.default
            if (logCategory.minPriority.priority <= LogLevel.DEBUG.priority) {
                Logger4.d(
                    null, LogFormatter.format(logCategory, null),
                    "computeOrientationRaw(), " +
                            "accelerometer: ${Arrays.toString(accelerometerValues)}, " +
                            "magnetometer: ${Arrays.toString(magnetometerValues)}")
            }
        }

        // getRotationMatrix returns false when the readings cannot give a matrix, for example in
        // free fall. The reading is then skipped.
        if (!SensorManager.getRotationMatrix(rotationMatrixB, rotationMatrixA, accelerometerValues, magnetometerValues)) {
            return
        }

        // The unsmoothed orientation is recorded first. On the first pass it is also the result
        // that gets delivered.
        SensorManager.getOrientation(rotationMatrixB, smoothedOrientation)

        SensorRecorder.instance.recordOrientation(
            smoothedOrientation[0] * 57.29577951308232,
            smoothedOrientation[1] * 57.29577951308232,
            smoothedOrientation[2] * 57.29577951308232)

        // Both smoothed vectors exist only after a first successful pass. Until then, raw values
        // seed the filter state.
        if (smoothedAccelerometer != null && smoothedMagnetometer != null) {
            val newRawHeading = (smoothedOrientation[0] * 57.29577951308232).toFloat()
            // Change in degrees between this unsmoothed heading and the previously delivered raw
            // heading.
            rollingWindow.add(angleDifference(newRawHeading, rawHeading))
            val average = rollingWindow.average().toFloat()
            // stronger smoothing the more the heading changes
            val filterStrength = if (average < 0.1f) 0.05f else if (average > 10f) 0.15f else {
                // Alpha rises linearly from 0.05 at an average change of 0.1° to about 0.15 at
                // 10°. For example, an average of 5 gives 0.05 + 4.9 / 9.9 × 0.1 ≈ 0.0995. A
                // larger alpha moves the smoothed vectors further toward the new reading.
                0.05f + (average - 0.1f) / 9.9f * 0.10000001f
            }

            val accelerometer = lowPass(accelerometerValues, smoothedAccelerometer, filterStrength)
            val magnetometer = lowPass(magnetometerValues, smoothedMagnetometer, filterStrength)

            // If the smoothed vectors give no matrix, the stored smoothed state stays unchanged
            // and nothing is delivered.
            if (!SensorManager.getRotationMatrix(rotationMatrixB, rotationMatrixA, accelerometer, magnetometer)) {
                return
            }

            SensorManager.getOrientation(rotationMatrixB, smoothedOrientation)
            smoothedAccelerometer = accelerometer
            smoothedMagnetometer = magnetometer
        } else {
            smoothedAccelerometer = accelerometerValues
            smoothedMagnetometer = magnetometerValues
        }

        // Updating the field gives the next angleDifference its reference point.
        rawHeading = (smoothedOrientation[0] * 57.29577951308232).toFloat()
        val rawPitch = (smoothedOrientation[1] * 57.29577951308232).toFloat()
        val rawRoll = (smoothedOrientation[2] * 57.29577951308232).toFloat()

        postProcessAngles(rawHeading, rawPitch, rawRoll)
    }

    private fun lowPass(values: FloatArray?, outputArray: FloatArray?, alpha: Float): FloatArray {
        // Both arrays must be non-null and the same length, otherwise require throws
        // IllegalArgumentException.
        require(values != null && outputArray != null && values.size == outputArray.size) { "Invalid input/output arrays" }

        val leftSide = FloatArray(values.size)
        for (i in values.indices) {
            // Exponential moving average. For example, previous 10, new 20 and alpha 0.1 give 10 +
            // 0.1 × 10 = 11.
            leftSide[i] = outputArray[i] + alpha * (values[i] - outputArray[i])
        }

        return leftSide
    }

    private fun angleDifference(a: Float, b: Float): Float {
        // Smallest absolute gap between two angles. For example, a = 350 and b = 10 gives 340,
        // which becomes 360 − 340 = 20.
        var result: Float = Math.abs(b - a) % 360
        if (result > 180) {
            result = 360 - result
        }
        return result
    }

    private fun postProcessAngles(rawHeading: Float, rawPitch: Float, rawRoll: Float) {

        val c = ClassLookup.find(4, '\u0000', 261)
        if (((c as Class<*>).getField("PlaybackStateCompat").getBoolean(null))) {
            val logCategory = LogCategory.default
            if (logCategory.minPriority.priority <= LogLevel.DEBUG.priority) {
                Logger4.d(
                    null, LogFormatter.format(logCategory, null),
                    "postProcessAngles($rawHeading, $rawPitch, $rawRoll)")
            }
        }

        // Uncalibrated values are kept so calibratePitch and calibrateRoll can zero the current
        // pose.
        lastPitch = rawPitch
        lastRoll = rawRoll

        sensorHeading = EnvironmentSensors.adjustHeading(rawHeading)

        // Calibration is applied here, so sendOrientation receives corrected values.
        val currentPitch = rawPitch - pitchCalibration
        val currentRoll = rawRoll - rollCalibration

        // The display rotation comes from a reflective call. Any failure is rethrown as its cause
        // when one exists, so callers see the underlying exception rather than the reflection
        // wrapper.
        val displayRotation = try {
            (ClassLookup.find(4, '\u0000', 261) as Class<*>)
                .getMethod("MediaBrowserCompat\$MediaItem")
                .invoke(null) as Int
        } catch (e: Throwable) {
            throw e.cause ?: e
        }

        // Shifts the heading by the display rotation: +90 for ROTATION_90, −180 for ROTATION_180,
        // −90 for ROTATION_270. The result may leave the usual range until sendOrientation
        // normalises it.
        sensorHeading += when (displayRotation) {
            Surface.ROTATION_90 -> 90f
            Surface.ROTATION_180 -> -180f
            Surface.ROTATION_270 -> -90f
            else -> 0f
        }
        // The user's compass offset is subtracted after the rotation shift.
        sensorHeading -= PrefsRegistry.compassCalibration.getValue()

        sendOrientation(currentPitch, currentRoll)
    }

    fun calibratePitch() {
        // Makes the current pose read as zero pitch from the next reading on, and persists the
        // offset.
        updatePitchCalibration(lastPitch)
    }

    fun updatePitchCalibration(calibrationValue: Float) {
        AppSettings.getInstance().put("KEY_F_CALIB_PITCH_VALUE", calibrationValue)
        pitchCalibration = calibrationValue
    }

    fun isPitchCalibrationUnset(): Boolean {
        // An offset of exactly 0 is treated as unset, whether stored or never calibrated.
        return pitchCalibration == 0f
    }

    fun calibrateRoll() {
        // Makes the current pose read as zero roll from the next reading on, and persists the
        // offset.
        updateRollCalibration(lastRoll)
    }

    fun updateRollCalibration(calibrationValue: Float) {
        AppSettings.getInstance().put("KEY_F_CALIB_ROLL_VALUE", calibrationValue)
        rollCalibration = calibrationValue
    }

    fun isRollCalibrationUnset(): Boolean {
        return rollCalibration == 0f
    }

    /**
     * @param correctedPitch pitch value with the pitch calibration applied
     * @param correctedRoll roll value with the roll calibration applied
     */
    private fun sendOrientation(correctedPitch: Float, correctedRoll: Float) {

        // The preference is read on every delivery, so a changed source applies immediately
        // without re-registration.
        val compassSource = PrefsRegistry.instance.compassSourcePref().source()
        // the sensor heading is used for source 0, and for source 2 below the speed threshold
        val useSensor = compassSource == 0 ||
            (compassSource == 2 &&
                LocationTracker.instance.speed() < PrefsRegistry.instance.compassSourcePref().minSpeed())

        sensorHeading = AngleUtils.normalize(sensorHeading.toDouble(), false, true).toFloat()
        // The course bearing is normalised and stored back, so lastHeading stays in the normalised
        // form.
        var newHeading = AngleUtils.normalize(lastHeading.toDouble(), false, true).toFloat()
        lastHeading = newHeading

        if (useSensor) {
            newHeading = sensorHeading
        }

        // A fixed heading from the current mode overrides both sensor and course headings.
        val mode = AppContext3.instance().currentMode()
        if (mode is FixedHeadingMode && mode.hasFixedHeading) {
            newHeading = mode.fixedHeading().toFloat()
        }

        heading = newHeading

        // Pitch and roll are normalised with different AngleUtils flags from the heading.
        pitch = AngleUtils.normalize(correctedPitch.toDouble(), false, false).toFloat()
        roll = AngleUtils.normalize(correctedRoll.toDouble(), false, false).toFloat()

        val c = ClassLookup.find(4, '\u0000', 261)
        if (((c as Class<*>).getField("PlaybackStateCompat").getBoolean(null))) {
            val logCategory = LogCategory.default
            if (logCategory.minPriority.priority <= LogLevel.DEBUG.priority) {
                Logger4.d(
                    null, LogFormatter.format(logCategory, null),
                    "sendOrientation($correctedPitch, $correctedRoll), heading: $heading, sensor: $sensorHeading, source: $compassSource" +
                            ", used: $useSensor, listeners: ${sensorSources.size}" +
                            ", speed: ${LocationTracker.instance.speed()}")
            }
        }

        // Callbacks run on the calling thread while the lock is held, so list changes from other
        // threads wait until all sources are notified.
        synchronized(lock) {
            sensorSources.forEach {
                it.onOrientationChanged(heading, pitch, roll, sensorHeading)
            }
        }
    }

    companion object {
        /**
         * The lock is shared with the inner requirements class and every access to the source
         * list.
         */
        private var instance: SensorOrientation? = null
        private val lock = Any()

        @JvmStatic
        fun getInstance(): SensorOrientation {
            // Double-checked creation under the lock, so concurrent first calls build only one
            // instance.
            if (instance == null) {
                synchronized(lock) {
                    if (instance == null) {
                        instance = SensorOrientation()
                    }
                }
            }
            return instance!!
        }

        @JvmStatic
        fun release() {
            // Removing all sources unregisters sensors and the location listener before the
            // instance is dropped. The next getInstance builds a fresh instance, which reloads the
            // calibrations.
            synchronized(lock) {
                instance?.removeAllSources()
                instance = null
            }
        }
    }
}
