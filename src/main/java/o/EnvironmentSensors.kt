package o

import org.greenrobot.eventbus.EventBus
import android.content.Context
import android.hardware.GeomagneticField
import app.Logger4
import android.hardware.Sensor
import android.hardware.SensorManager

object EnvironmentSensors {

    /**
     * Null until the first hasCompass() call, then holds that result for the life of the process;
     * sensors are not checked again.
     */
    private var hasCompassCache: Boolean? = null

    /**
     * Zero means no declination has been computed yet, so a computed value of exactly 0 is also
     * recomputed on every read.
     */
    private var cachedDeclination: Float = 0f
    /**
     * Wall-clock milliseconds of the last declination computation.
     */
    private var declinationTime: Long = 0

    private inline fun warn(message: () -> String) = Logger4.w(message())

    private inline fun debug(message: () -> String) = Logger4.d(message())

    // the names the orientation sensor manager (SensorOrientation) uses

    /** Same as [logSensors]. */
    @JvmStatic
    fun logSensorList() = logSensors()

    /** Same as [hasCompass]. */
    @JvmStatic
    fun hasOrientationSensors(): Boolean = hasCompass()

    /** Same as [hasCompass]: the device has the sensors of a compass. */
    @JvmStatic
    fun isAvailable(): Boolean = hasCompass()

    /** Same as [hasPressure]. */
    @JvmStatic
    fun hasPressureSensor(): Boolean = hasPressure()

    /** Same as [hasProximity]. */
    @JvmStatic
    fun hasProximitySensor(): Boolean = hasProximity()

    /** Same as [rotationSensor]. */
    @JvmStatic
    fun rotationVectorSensor(): Sensor? = rotationSensor()

    /** Same as [accelerometer]. */
    @JvmStatic
    fun accelerometerSensor(): Sensor? = accelerometer()

    /** Same as [magneticSensor]. */
    @JvmStatic
    fun magneticFieldSensor(): Sensor? = magneticSensor()

    /** Same as [sensorManager]. */
    @JvmStatic
    fun getSensorManager(): SensorManager = sensorManager()

    /** A heading from the magnetic compass, as the north setting wants it (see [toTrueNorth]). */
    @JvmStatic
    fun adjustHeading(heading: Float): Float = toTrueNorth(heading)

    /**
     * Log all available sensors.
     */
    @JvmStatic
    fun logSensors() {
        val sensors = sensorManager().getSensorList(Sensor.TYPE_ALL)
        warn {
            "Available sensors:"
        }
        for (sensor in sensors) {
            warn {
                "  sensor:${sensor.type}, ${sensor.name}, ${sensor.version}, ${sensor.vendor}"
            }
        }
    }

    /**
     * Check if current device has compass information. This is done by
     * selection of accelerometer & magnetometer sensors which are
     * necessary for any orientation indication.
     * @return `true` if compass sensor
     */
    @JvmStatic
    fun hasCompass(): Boolean {
        // check if has cache
        if (hasCompassCache != null) {
            return hasCompassCache!!
        }

        var hasCompass = false
        // A rotation vector counts only when a gyroscope is also present; otherwise a magnetometer
        // and an accelerometer together are enough.
        if (rotationSensor() != null) {
            hasCompass = true
        } else if (magneticSensor() != null) {
            if (accelerometer() != null) {
                hasCompass = true
            }
        }

        // return information and save it for later purpose
        hasCompassCache = hasCompass
        return hasCompass
    }

    /**
     * Check if current device has temperature sensor information.
     * @return `true` if temperature sensor
     */
    @JvmStatic
    fun hasTemperatureSensor(): Boolean {
        return temperatureSensor() != null
    }

    /**
     * Check if current device has pressure sensor.
     * @return `true` if pressure sensor available
     */
    @JvmStatic
    fun hasPressure(): Boolean {
        return pressureSensor() != null
    }

    /**
     * Check if this device has proximity sensor.
     */
    @JvmStatic
    fun hasProximity(): Boolean {
        return proximitySensor() != null
    }

    /** Provider of the device's sensors, null if the device has none. */
    @JvmStatic
    fun getProvider(): SensorManager? =
        AppContext.get().applicationContext.getSystemService(Context.SENSOR_SERVICE) as? SensorManager

    /**
     * Get instance of sensor manager.
     * @return sensor manager
     */
    @JvmStatic
    fun sensorManager(): SensorManager {
        // Uses the application context, so the sensor manager holds no reference to an activity.
        return AppContext.get().applicationContext.getSystemService(Context.SENSOR_SERVICE) as SensorManager
    }

    /**
     * Get instance of accelerometer sensor.
     * @return accelerometer sensor
     */
    @JvmStatic
    fun accelerometer(): Sensor? {
        return sensorManager().getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
    }

    /**
     * Get instance of temperature sensor.
     * @return temperature sensor
     */
    @JvmStatic
    fun temperatureSensor(): Sensor? {
        return sensorManager().getDefaultSensor(Sensor.TYPE_AMBIENT_TEMPERATURE)
    }

    /**
     * Get instance of gyroscope sensor.
     * @return gyroscope sensor
     */
    private fun gyroscopeSensor(): Sensor? {
        return sensorManager().getDefaultSensor(Sensor.TYPE_GYROSCOPE)
    }

    /**
     * Get instance of magnetic sensor.
     * @return magnetic sensor
     */
    @JvmStatic
    fun magneticSensor(): Sensor? {
        return sensorManager().getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD)
    }

    /**
     * Get instance of pressure sensor.
     * @return pressure sensor
     */
    @JvmStatic
    fun pressureSensor(): Sensor? {
        return sensorManager().getDefaultSensor(Sensor.TYPE_PRESSURE)
    }

    /**
     * Get instance of proximity sensor.
     * @return proximity sensor
     */
    @JvmStatic
    fun proximitySensor(): Sensor? {
        return sensorManager().getDefaultSensor(Sensor.TYPE_PROXIMITY)
    }

    /**
     * Get instance of rotation sensor.
     * @return rotation sensor or `null` if not available
     */
    @JvmStatic
    fun rotationSensor(): Sensor? {
        // prepare initial test if both sensors are available
        // so it will be "atomic decision"
        val rotSensor = sensorManager().getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR)
        // Both sensors are looked up before deciding, so a rotation vector without a gyroscope is
        // reported as null.
        val gyrSensor = gyroscopeSensor()

        // decide about rot. vector sensor
        return if (rotSensor == null || gyrSensor == null) {
            null
        } else rotSensor
    }

    /**
     * Get instance of significant sensor. It's single shot type.
     * @return significant sensor or `null` if not available
     */
    fun significantMotionSensor(): Sensor? {
        return sensorManager().getDefaultSensor(Sensor.TYPE_SIGNIFICANT_MOTION)
    }

    // ============================================================
    //   magnetic declinations computing
    // ============================================================

    /**
     * Get declination value for last know coordinates.
     * @return declination value, if we have last know location
     */
    @JvmStatic
    val declination: Float
        get() = synchronized(EnvironmentSensors::class.java) {
            // The check and refresh run under the class lock, so concurrent readers see one cached
            // value and do not both recompute it.
            val actMs = System.currentTimeMillis()
            // Recomputes when nothing is cached or the value is older than 300000 ms (5 minutes).
            if (cachedDeclination == 0f || actMs - declinationTime > 300000L) {
                var loc: Location2
                val lastLoc = LocationTracker.lastLocation()
                if (lastLoc == null) {
                    debug {
                        "getDeclinationValue(), unknown last location, using backup"
                    }
                    // Falls back to requesting a location when no last location is known.
                    loc = LocationTracker.requestLocation()
                } else {
                    loc = lastLoc
                }
                // The declination depends on the time as well as the position, so the same actMs
                // is also stored as the cache time.
                cachedDeclination = GeomagneticField(
                    loc.lat.toFloat(), loc.lon.toFloat(),
                    loc.altitude.toFloat(), actMs).declination
                declinationTime = actMs
            }
            cachedDeclination
        }

    /**
     * Get corrected value for location declination.
     * @return corrected value
     */
    @JvmStatic
    fun addDeclination(value: Float): Float {
        return value + declination
    }

    /**
     * Convert current north value to true north, if true north is needed.
     * @param northValue north value based on magnetic compass
     * @return true north value
     */
    @JvmStatic
    fun toTrueNorth(northValue: Float): Float {
        // With magnetic north selected the value passes through; otherwise the declination is
        // added, e.g. 90 with a declination of 5 gives 95.
        return if (PrefsRegistry.instance.magneticNorth.value) {
            northValue
        } else addDeclination(northValue)
    }

    /**
     * Convert current north value to magnetic north, if magnetic north needed.
     * @param trueNorth true north value
     * @return north value based on magnetic compass
     */
    @JvmStatic
    fun toMagneticNorth(trueNorth: Float): Float {
        // Inverse of toTrueNorth: 95 with a declination of 5 gives 90 when true north is in use.
        return if (PrefsRegistry.instance.magneticNorth.value) {
            trueNorth
        } else trueNorth - declination
    }

    /**
     * Class listening for pressure data.
     */
    class PressureLoader : ResultLoader<Unit>() {

        /** Pressure to be returned.  */
        private var pressure: Double = 0.0

        /** Pressure listener.  */
        private var listener: SensorSource? = null

        override val isIndeterminate: Boolean
            get() = true

        override val maxProgress: Int
            get() = 100

        override val keepAlive: Boolean
            get() = true

        private val lock = Object()

        private inner class PressureListener(private val extractor: TaskHandle) : SensorSource {

            // The average is taken over 20 readings.
            private val onValueWindow = ValueWindow(20)

            override fun onValue(value: Float) {
                // Readings that arrive after the task is cancelled are ignored.
                if (extractor.isCancelled) {
                    // cancel listening if task is finished
                    return
                }
                // The reading that arrives once the window is full is not added; it only triggers
                // the average of the 20 stored values.
                if (onValueWindow.isFull()) {
                    // take on values, finish listening
                    onPressureLoaded(onValueWindow.average().toDouble())
                } else {
                    // add new value, count progress and wait for more values
                    onValueWindow.add(value)
                    val progress = (onValueWindow.sum() * 100 / onValueWindow.capacity()).toInt()
                    extractor.progress = progress
                }
            }

            override fun onSensorChanged(value0: Float, value1: Float, value2: Float,
                    precision: Float) {
            }

            override fun onPairChanged(first: Float, second: Float) {
            }

            override val isSingleShot: Boolean
                get() = true

            // the sensor manager sends pressure values only to sources that need them
            override fun requiresPressure(): Boolean = true
        }

        override fun start(task: TaskHandle) {
            // The lock is held while listening starts, so the listener's notify cannot run before
            // wait() releases the lock and the wakeup is not lost.
            synchronized(lock) {
                // in new thread start listening
                BackgroundTasks.execute {
                    startListening(task)
                }

                // wait for sensor response - synchronize
                try {
                    // Blocks the calling thread until onPressureLoaded() notifies, either with a
                    // result or after a cancel.
                    lock.wait()
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                    Thread.currentThread().interrupt()
                }
            }
        }

        override fun cancel() {
            super.cancel()

            // Passing 0.0 unregisters the listener and wakes the waiting start() without posting a
            // pressure event.
            onPressureLoaded(0.0)
        }

        override fun reset() {}

        /**
         * Notify that pressure has been loaded.
         * @param value pressure value in hPa
         */
        private fun onPressureLoaded(value: Double) {
            debug {
                "UtilsSensors, onPressureLoaded($value)"
            }

            // store value and finish listening
            pressure = value
            // Listening stops before waiters are woken, so no further readings reach this loader.
            SensorOrientation.getInstance().unregister(listener)

            // notify about loaded pressure
            if (pressure != 0.0) {
                EventBus.getDefault().post(ActionEvents.PressureLoaded(pressure))
            }

            synchronized(lock) {
                // notify waiting threads
                lock.notify()
            }
        }

        /**
         * Start listening for pressure sensor.
         * @param extractor extractor linked task
         */
        private fun startListening(extractor: TaskHandle) {
            // Stored before registration so that onPressureLoaded() can unregister the same
            // instance.
            listener = PressureListener(extractor)
            SensorOrientation.getInstance().register(listener!!)
        }
    }

    /**
     * Show basic pressure dialog with correctly initialized dialog task.
     * @param host target dialog host where this dialog is shown
     */
    @JvmStatic
    fun showPressureDialog(host: DialogHost) {
        // prepare dialog
        val r = PressureLoader()
        val d = PressureDialog()
        // The dialog receives the loader, which runs when the dialog starts its task.
        d.attachLoader(r)

        // show
        host.showDialog(d, "DIALOG_TASK_LOAD_PRESSURE")
    }
}
