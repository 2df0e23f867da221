package o

/**
 * Brings the stored settings up to date after a screen saved them.
 */
object StrictModeHelper {

    /** Writes the settings saved so far to the disk now. */
    @JvmStatic
    fun update() {
        AppSettings.save()
    }
}
