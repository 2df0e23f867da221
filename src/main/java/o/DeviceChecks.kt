package o

/**
 * Checks of the running state of the device's features.
 */
object DeviceChecks {

    /**
     * @return `true` if a navigation runs
     */
    @JvmStatic
    fun isNavigationActive(): Boolean = Navigation.isActive
}
