package app

/**
 * Flow of pages shown during the start of the application.
 */
object StartupFlow {

    // pages required by the current flow
    @Volatile
    private var requiredPages: List<StartupPage> = emptyList()

    /**
     * Set up the flow from the pages of the running application's initializer.
     */
    fun init() {
        requiredPages = AppInitializer.current?.pages ?: emptyList()
    }

    /**
     * Pages the current flow requires.
     */
    fun getRequiredPages(): List<StartupPage> = requiredPages
}
