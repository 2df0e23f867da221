package o

/**
 * Events the app posts on the event bus about measured values.
 */
object MapEventBuilder {

    /** The air pressure was measured: [pressure] in hPa. */
    open class PressureEvent(val pressure: Double)
}
