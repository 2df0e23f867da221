package o

interface SensorSource {

    fun setSpeed(value: Float)

    /**
     * Set region of values, i.e. min/max
     */
    fun setRange(min: Float, max: Float)

    /**
     * Implementations may set the window through reflection, hence these checked exceptions.
     */
    @Throws(IllegalAccessException::class, NoSuchFieldException::class)
    fun setWindow(left: Float, right: Float, top: Float, bottom: Float)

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

    /**
     * Default is NOT_REQUIRED unless requirement() is overridden.
     */
    enum class Requirement {
        NOT_REQUIRED,
        REQUIRED,
        REQUIRED_SENSOR
    }

}
