package o

/**
 * A sensor known to the sensors manager ([DocumentProvider]): its [type] and the [address] of its
 * device (a Bluetooth address, the name of a USB device), the [name] the device gives itself and
 * the [id] it is listed under in [SensorRepository] (0 until registered there). Two items are the
 * same sensor when type and address are the same.
 */
class SensorItem {

    var id: Long = 0L

    lateinit var type: SensorType

    var address: String = ""

    var name: String = ""

    /** The name shown for the sensor: its own name, else the name of its type. */
    fun displayName(): String =
        if (StringUtils.hasText(name)) name else ResourceHelper.getString(type.nameRes)

    override fun equals(other: Any?): Boolean =
        other is SensorItem && other.type == type && other.address == address

    override fun hashCode(): Int = type.hashCode() * 31 + address.hashCode()

    override fun toString(): String = "SensorItem(id=$id, type=$type, address=$address, name=$name)"
}
