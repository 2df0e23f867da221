package o

/**
 * Accuracy of the orientation (rotation vector) sensor as last reported, one of the
 * SensorManager.SENSOR_STATUS_* values, -1 while unknown.
 */
object AccuracyMonitor {

    /** This object, as the sensor manager reaches it. */
    @JvmStatic
    val instance: AccuracyMonitor
        get() = this

    @Volatile
    var accuracy: Int = -1
        private set

    /** Store the accuracy the sensor reported. */
    fun update(accuracy: Int) {
        this.accuracy = accuracy
    }
}
