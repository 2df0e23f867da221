package o

/**
 * Events of the sensors manager ([DocumentProvider]) on the event bus. The devices chosen for a
 * new sensor come as [DeviceEvents] (Bluetooth) and [SensorEvents.Selected] (USB).
 */
object SensorEvent {

    /** Show the list of sensors again after a short delay. */
    class Delayed

    /** Show the list of sensors again. */
    class Reload

    /** The sensors were reset: show their list again. */
    class Reset

    /** [sensor] was added: its panel shows it again. */
    class Added(val sensor: SensorItem)

    /** Data of a sensor changed: [info] names the sensor. */
    class Changed(private val info: Info) {

        fun info(): Info = info

        /** What changed, from which [source]. */
        class Info(val source: Source)

        /** The [sensor] that changed. */
        class Source(val sensor: SensorItem)
    }

    /** The sensor of [type] at [address] was removed. */
    class Removed(private val type: Long, private val address: String) {

        fun type(): Long = type

        fun address(): String = address
    }

    /** The panel of [sensor] was closed. */
    class Closed(val sensor: SensorItem)
}
