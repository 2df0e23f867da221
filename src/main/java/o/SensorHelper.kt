package o

/**
 * Measurements of the device's sensors started by screens.
 */
object SensorHelper {

    /**
     * Measures the air pressure in a progress dialog on [host]; the reading arrives on the event
     * bus as a [MapEventBuilder.PressureEvent].
     */
    @JvmStatic
    fun startPressureSensor(host: DialogHost) {
        EnvironmentSensors.showPressureDialog(host)
    }
}
