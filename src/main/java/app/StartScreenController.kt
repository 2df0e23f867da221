package app

/**
 * Controller of the start screen, initialized by its model ([StartScreenViewModel]); start
 * screens asked to open are posted on the application's event bus ([screenRequests]).
 */
class StartScreenController private constructor() {

    val screenRequests = AppEvents

    /** A run of the start pages begins; it is written to the app's log. */
    fun initialize() {
        AppLog.get().log("StartScreenController, initialize()")
    }

    companion object {
        private val instance = StartScreenController()

        @JvmStatic
        fun getInstance(): StartScreenController = instance
    }
}
