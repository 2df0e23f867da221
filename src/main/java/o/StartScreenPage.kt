package o

import app.StartupPage

/**
 * A page of the start screen that the application's initializer offers
 * ([app.AppInitializer.startScreenPages]); the start screen shows it while it is required.
 */
interface StartScreenPage {

    /** True while this page must be passed before the main screen opens. */
    fun isRequired(certApiRelease: Boolean, isIme: Boolean): Boolean

    /** A start screen page with its own content. */
    abstract class Base : StartupPage.Instant(), StartScreenPage
}
