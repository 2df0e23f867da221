package app

/**
 * The sensors the app can connect ([isSupported]) and their entries in lists ([wrap]).
 */
class SensorAdapters private constructor() {

    /** True if the app supports the type of [info]. */
    fun isSupported(info: SensorInfo): Boolean = info.sensorType.isEnabled()

    fun wrap(info: SensorInfo): SensorWrapper = SensorWrapper(info)

    companion object {
        val shared = SensorAdapters()
    }
}

/**
 * A sensor ([sensorInfo]) in a list: shown by its name, with its connector while it is started.
 */
class SensorWrapper(val sensorInfo: SensorInfo) {

    fun connector(): SensorConnector? = SensorRegistry.connectorFor(sensorInfo)

    override fun toString(): String = sensorInfo.displayName()
}
