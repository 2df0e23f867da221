package app

/**
 * Page shown during the start of the application.
 */
sealed class StartupPage {

    /** Page shown while the application loads. */
    object Loading : StartupPage() {
        override fun toString(): String = "Loading"
    }
}
