package o

/**
 * Told when a screen's toolbar asks to go up or to close (its navigation icon, its close item).
 */
interface NavigationListener {

    /** Going up was asked; `true` if handled here. */
    fun onNavigateUp(): Boolean = false

    /** Closing was asked; `true` if handled here. */
    fun onClose(): Boolean = false
}
