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

    /**
     * @return `true` if a guidance to a point runs
     */
    @JvmStatic
    fun isGuidingWptActive(): Boolean = GuidanceManager.getInstance().let { it.isGuiding() && it.trackOrNull() == null }

    /**
     * @return `true` if a guidance along a track runs
     */
    @JvmStatic
    fun isGuidingTrackActive(): Boolean = GuidanceManager.getInstance().trackOrNull() != null
}
