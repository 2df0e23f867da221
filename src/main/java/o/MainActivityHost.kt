package o

/**
 * The main screen of the app: the activity that holds the map, its panels and the side menu.
 */
interface MainActivityHost {

    /**
     * True while the screen runs and its layout is ready.
     */
    fun isResumable(): Boolean

    /**
     * Opens the side menu.
     */
    fun openMainMenu()

    /**
     * Closes the side panel that is open.
     */
    fun closeSidePanel()
}
