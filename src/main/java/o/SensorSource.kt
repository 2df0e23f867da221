package o

interface SensorSource {

    fun setSpeed(value: Float) {}

    /**
     * Set region of values, i.e. min/max
     */
    fun setRange(min: Float, max: Float) {}

    /**
     * Implementations may set the window through reflection, hence these checked exceptions.
     */
    @Throws(IllegalAccessException::class, NoSuchFieldException::class)
    fun setWindow(left: Float, right: Float, top: Float, bottom: Float) {}

    /**
     * Check if source is ready
     */
    fun isReady(): Boolean = false

    /**
     * Check if we do have information from the source
     */
    fun isActive(): Boolean = false

    /**
     * Check if sensor has been calibrated
     */
    fun isCalibrated(): Boolean = false

    fun isTracking(): Boolean = false

    /**
     * Source requirement
     */
    fun requirement(): Requirement = Requirement.NOT_REQUIRED

    /** The source's requirement as a property (the form dialogs and the altitude corrector override). */
    val requirement: Requirement get() = requirement()

    /** The source's requirement under the name map views override. */
    fun getRequiredSensor(): Requirement = requirement

    /** Orientation updates this source needs; the sensor dispatcher ([SensorOrientation]) reads this one. */
    fun orientationRequirement(): Requirement = getRequiredSensor()

    fun requiresMotion(): Boolean = false

    fun requiresPressure(): Boolean = false

    fun requiresTemperature(): Boolean = false

    fun requiresProximity(): Boolean = false

    /**
     * Heading, pitch and roll in degrees; sensorHeading is the heading from the sensors alone.
     * Handed on as [onSensorChanged] unless overridden.
     */
    @Throws(IllegalAccessException::class, NoSuchFieldException::class)
    fun onOrientationChanged(heading: Float, pitch: Float, roll: Float, sensorHeading: Float) =
        onSensorChanged(heading, pitch, roll, sensorHeading)

    /** Orientation values under the name dialogs use (see [onOrientationChanged]). */
    fun onSensorChanged(value0: Float, value1: Float, value2: Float, precision: Float) {}

    /** A pressure value in mBar; handed on as a plain sensor value. */
    fun onPressureChanged(value: Float) = onSensorValue(value)

    /** A pressure value; handed on as [onValue] unless overridden. */
    fun onSensorValue(value: Float) = onValue(value)

    /** A single sensor value (pressure). */
    fun onValue(value: Float) {}

    /** Proximity: distance and the sensor's maximal range; handed on as [onPairChanged] unless overridden. */
    fun onProximityChanged(distance: Float, maxRange: Float) = onPairChanged(distance, maxRange)

    /** A pair of sensor values (proximity distance and range). */
    fun onPairChanged(first: Float, second: Float) {}

    /** The source wants one value only. */
    val isSingleShot: Boolean
        get() = false

    fun onPosition(lat: Float, lon: Float) {}

    fun isEnabled(): Boolean = true

    fun configure(minutes: Float, accuracy: Float, minutesToReset: Float, minuteMotionDetection: Float) {}

    fun isRunning(): Boolean = false

    fun hasValue(): Boolean = false

    /**
     * Default is NOT_REQUIRED unless requirement() is overridden.
     */
    enum class Requirement {
        NOT_REQUIRED,
        REQUIRED,
        REQUIRED_SENSOR
    }


    /** The source's values are of low accuracy now (a map view shows it). */
    fun isLowAccuracy(): Boolean = false

    /** The sensor must be calibrated before its values are used. */
    fun needsCalibration(): Boolean = false

    /** The sensor is being calibrated now. */
    fun isCalibrating(): Boolean = false

    /** The sensor's accuracy changed to [value]. */
    fun onAccuracyChanged(value: Float) {}

    /** A position of the source, as [x], [y]. */
    fun onPositionChanged(x: Float, y: Float) {}

    /** The source takes no values for now. */
    fun isPaused(): Boolean = false
}
