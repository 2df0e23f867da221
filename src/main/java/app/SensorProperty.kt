package app

/**
 * One value a sensor measures; [record] stores each new reading.
 *
 * @param key name of the value
 * @param visible whether the value is shown to the user
 */
open class SensorProperty<T : Any>(val key: String, val visible: Boolean = true) {

    /** Last recorded value, null before the first. */
    @Volatile
    var value: T? = null
        private set

    /** Time of the last recorded value, 0 before the first. */
    @Volatile
    var time: Long = 0L
        private set

    /** True once a value is recorded. */
    val isValid: Boolean
        get() = value != null

    fun record(newValue: T) {
        value = newValue
        time = System.currentTimeMillis()
    }

    override fun toString(): String = "$key=$value"
}

/** The main value of a sensor (a heart rate, a cadence ...). */
class PrimaryValueProperty : SensorProperty<Int>("primary")

/** A second whole-number value. */
class SecondaryValueProperty(visible: Boolean) : SensorProperty<Int>("secondary", visible)

/** A decimal value. */
class DecimalValueProperty(visible: Boolean) : SensorProperty<Float>("decimal", visible)

/** A further whole-number value. */
class AuxiliaryValueProperty(visible: Boolean) : SensorProperty<Int>("auxiliary", visible)
