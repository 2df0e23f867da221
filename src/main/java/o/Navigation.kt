package o

/**
 * Running navigation of the application: the guidance marks it active when it starts to navigate
 * and [stop] ends it.
 */
object Navigation {

    /**
     * `true` while a navigation runs.
     */
    @JvmStatic
    @Volatile
    var isActive: Boolean = false

    /**
     * Stop the running navigation.
     */
    @JvmStatic
    fun stop() {
        isActive = false
    }
}
