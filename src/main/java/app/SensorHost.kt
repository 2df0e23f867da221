package app

/**
 * Host of a [SensorHandler]: the [sensor] it handles, told of each change of the handler's state
 * and of its content (new values of the device).
 */
interface SensorHost {

    val sensor: SensorInfo

    fun onStateChanged()

    fun onContentChanged()
}
