package app

/**
 * What a sensor knows of its place in the app: its sensor ID, the device it was last connected to
 * and who listens to its values.
 */
class SensorContext(val sensorId: Long) {

    /** Name of the device last connected. */
    @Volatile
    var deviceName: String? = null
        private set

    /** Address of the device last connected. */
    @Volatile
    var deviceAddress: String? = null
        private set

    private val listeners = ArrayList<(BluetoothSensor) -> Unit>()

    fun persist(name: String?, address: String?) {
        deviceName = name
        deviceAddress = address
    }

    fun addListener(listener: (BluetoothSensor) -> Unit) {
        synchronized(listeners) { listeners.add(listener) }
    }

    fun removeListener(listener: (BluetoothSensor) -> Unit) {
        synchronized(listeners) { listeners.remove(listener) }
    }

    internal fun onPropertiesChanged(sensor: BluetoothSensor) {
        val copy = synchronized(listeners) { ArrayList(listeners) }
        copy.forEach { it(sensor) }
    }
}
