/*
 * Builds route points, each styled with the default value held by the hardware button preferences.
 */
package o

/**
 * Produce Route Points.
 */
object PointFactory {

    fun create(autoName: Boolean = false,
               location: Location2 = Location2()): RoutePoint {
        val point = RoutePoint(autoName, location)
        point.style = HardwareButtonPrefs.getValue().defaultValue
        return point
    }
}
