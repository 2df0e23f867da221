package o

/**
 * Runs small pieces of work of the main screen's panels.
 */
object Tasks {

    /**
     * Run [action] on the main thread: now when called there, otherwise posted to it.
     */
    @JvmStatic
    fun run(action: () -> Unit) {
        UiHandler.runOnUi(action)
    }
}
