package o

import org.greenrobot.eventbus.EventBus

/**
 * The sensors of the sensors manager ([SensorRepository]) by their kind, with the settings of
 * each kind: [radars], the Garmin Varia radars and their alerts.
 */
object SensorStorage {

    @JvmField
    val radars = RadarStorage()
}

/**
 * A Garmin Varia radar of the sensors manager ([item]) with its alert settings.
 */
class RadarSensorItem(val item: SensorItem) {

    private var turnScreenLowThreat = false
    private var notifyLowThreat = true
    private var turnScreenHighThreat = false
    private var notifyHighThreat = true
    private var notifyClear = true

    fun getId(): Long = item.id

    /** The name shown for the radar. */
    fun getName(): String = item.displayName()

    /** The radar's own name, "" for the name of its type. */
    fun setName(name: String) {
        item.name = name
    }

    /** The radar's type, with its icon. */
    fun accessor(): SensorType = item.type

    fun isTurnScreenLowThreat(): Boolean = turnScreenLowThreat
    fun setTurnScreenLowThreat(value: Boolean) { turnScreenLowThreat = value }
    fun isNotifyLowThreat(): Boolean = notifyLowThreat
    fun setNotifyLowThreat(value: Boolean) { notifyLowThreat = value }
    fun isTurnScreenHighThreat(): Boolean = turnScreenHighThreat
    fun setTurnScreenHighThreat(value: Boolean) { turnScreenHighThreat = value }
    fun isNotifyHighThreat(): Boolean = notifyHighThreat
    fun setNotifyHighThreat(value: Boolean) { notifyHighThreat = value }
    fun isNotifyClear(): Boolean = notifyClear
    fun setNotifyClear(value: Boolean) { notifyClear = value }
}

/** Icon of the sensor type. */
fun SensorType.getIcon(): Int = iconRes

/**
 * The radars of the sensors manager: the sensors of type [SensorType.BT4_BICYCLE_RADAR] of
 * [SensorRepository]; their alert settings are kept in the app's settings by the sensor's ID.
 */
class RadarStorage {

    /** The radar stored under [id] with its settings, null if there is none. */
    fun find(id: Long): RadarSensorItem? {
        val item = SensorRepository.getSensors()
            .firstOrNull { it.id == id && it.type == SensorType.BT4_BICYCLE_RADAR } ?: return null
        val s = AppSettings.STORAGE
        return RadarSensorItem(item).apply {
            setTurnScreenLowThreat(s.getBoolean(key(id, "TURN_SCREEN_LOW"), isTurnScreenLowThreat()))
            setNotifyLowThreat(s.getBoolean(key(id, "NOTIFY_LOW"), isNotifyLowThreat()))
            setTurnScreenHighThreat(s.getBoolean(key(id, "TURN_SCREEN_HIGH"), isTurnScreenHighThreat()))
            setNotifyHighThreat(s.getBoolean(key(id, "NOTIFY_HIGH"), isNotifyHighThreat()))
            setNotifyClear(s.getBoolean(key(id, "NOTIFY_CLEAR"), isNotifyClear()))
        }
    }

    /** [sensor] is a radar stored in the sensors manager. */
    fun exists(sensor: RadarSensorItem): Boolean =
        SensorRepository.getSensors().any { it.id == sensor.getId() && it == sensor.item }

    /** Store the name and the alert settings of [sensor]. */
    fun save(sensor: RadarSensorItem) {
        SensorRepository.update(sensor.item)
        val id = sensor.getId()
        val s = AppSettings.STORAGE
        s.putBoolean(key(id, "TURN_SCREEN_LOW"), sensor.isTurnScreenLowThreat())
        s.putBoolean(key(id, "NOTIFY_LOW"), sensor.isNotifyLowThreat())
        s.putBoolean(key(id, "TURN_SCREEN_HIGH"), sensor.isTurnScreenHighThreat())
        s.putBoolean(key(id, "NOTIFY_HIGH"), sensor.isNotifyHighThreat())
        s.putBoolean(key(id, "NOTIFY_CLEAR"), sensor.isNotifyClear())
    }

    /** The sensors manager shows [sensor] as it is stored now. */
    @Suppress("UNUSED_PARAMETER")
    fun update(sensor: RadarSensorItem) {
        EventBus.getDefault().post(SensorEvent.Reload())
    }

    companion object {

        /** Settings key of the alert setting [name] of the radar [id]. */
        fun key(id: Long, name: String): String = "KEY_B_RADAR_${id}_$name"
    }
}
