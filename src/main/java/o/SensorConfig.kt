package o

/**
 * Configuration of one sensor: its unique id, its type and the name and icon shown for it.
 */
class SensorConfig(val id: Long, init: SensorConfig.() -> Unit = {}) {

    /** Name resource of the sensor */
    var nameRes: Int = 0
        private set

    /** Icon resource of the sensor */
    var iconRes: Int = 0
        private set

    /** Type of the sensor */
    var sensorType: SensorType? = null
        private set

    init {
        init()
    }

    fun setNameRes(nameRes: Int) {
        this.nameRes = nameRes
    }

    fun setIconRes(iconRes: Int) {
        this.iconRes = iconRes
    }

    fun setSensorType(sensorType: SensorType) {
        this.sensorType = sensorType
    }

    override fun toString(): String = "SensorConfig [id: $id, type: $sensorType]"
}
