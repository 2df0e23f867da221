package app

import o.AppContext

/**
 * Names of the sensor values: each value's label is a string resource.
 */
object SensorLabels {
    fun nameOf(label: Int): String = AppContext.get().getString(label)
}
