package o

import org.json.JSONArray
import org.json.JSONObject

/**
 * The sensors of the sensors manager ([DocumentProvider]), stored in the app's settings.
 */
object SensorRepository {

    // settings key of the stored sensors
    private const val KEY_SENSORS = "KEY_S_SENSORS_MANAGER_LIST"

    // settings key of the highest sensor ID ever issued, so that IDs are never reused
    private const val KEY_LAST_ID = "KEY_S_SENSORS_MANAGER_LAST_ID"

    // loaded sensors, null until read from the settings
    private var sensors: MutableList<SensorItem>? = null

    /** The stored sensors, in the order they were registered. */
    @Synchronized
    fun getSensors(): List<SensorItem> = ArrayList(load())

    /**
     * Store [sensor]: a sensor of the same type and address takes its name (if it has one),
     * otherwise it is added under a new ID. [sensor] gets the ID it is stored under.
     */
    @Synchronized
    fun register(sensor: SensorItem) {
        val list = load()
        val known = list.firstOrNull { it == sensor }
        if (known != null) {
            if (StringUtils.hasText(sensor.name)) {
                known.name = sensor.name
            }
            sensor.id = known.id
        } else {
            sensor.id = maxOf(list.maxOfOrNull { it.id } ?: 0L,
                AppSettings.STORAGE.getString(KEY_LAST_ID, "").toLongOrNull() ?: 0L) + 1L
            AppSettings.STORAGE.putString(KEY_LAST_ID, sensor.id.toString())
            list.add(sensor)
        }
        save(list)
    }

    /** Store the name of [sensor], a sensor stored here (found by its ID). */
    @Synchronized
    fun update(sensor: SensorItem) {
        val list = load()
        list.firstOrNull { it.id == sensor.id }?.name = sensor.name
        save(list)
    }

    /** Remove [sensor] (found by its type and address) from the stored sensors. */
    @Synchronized
    fun remove(sensor: SensorItem) {
        val list = load()
        list.remove(sensor)
        save(list)
    }

    /** Forget the loaded sensors; they are read from the settings again when next asked for. */
    @Synchronized
    fun release() {
        sensors = null
    }

    private fun load(): MutableList<SensorItem> {
        sensors?.let { return it }
        val list = ArrayList<SensorItem>()
        val array = JSONArray(AppSettings.STORAGE.getString(KEY_SENSORS, "[]"))
        for (i in 0 until array.length()) {
            val json = array.getJSONObject(i)
            val type = SensorType.values().firstOrNull { it.id == json.optLong("type") } ?: continue
            list.add(SensorItem().apply {
                id = json.getLong("id")
                this.type = type
                address = json.optString("address")
                name = json.optString("name")
            })
        }
        sensors = list
        return list
    }

    private fun save(list: List<SensorItem>) {
        val array = JSONArray()
        list.forEach {
            array.put(JSONObject()
                .put("id", it.id)
                .put("type", it.type.id)
                .put("address", it.address)
                .put("name", it.name))
        }
        AppSettings.STORAGE.putString(KEY_SENSORS, array.toString())
    }
}

/**
 * The order of the sensors in the sensors manager, stored under [key] of [settings] (IDs of
 * [SensorItem]s, first shown first).
 */
fun readSensorOrder(settings: AppSettings, key: String): LongArrayList {
    val order = LongArrayList()
    settings.getString(key, "").split(',').forEach { id ->
        id.trim().toLongOrNull()?.let { order.add(it) }
    }
    return order
}

/** Store the [order] of the sensors under [key] of [settings], as [readSensorOrder] reads it. */
fun writeSensorOrder(settings: AppSettings, key: String, order: LongArrayList) {
    settings.putString(key, order.toArray().joinToString(","))
}
