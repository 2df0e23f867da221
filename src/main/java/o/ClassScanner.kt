package o

/**
 * Stored settings of how the application's screens are shown.
 */
object ClassScanner {

    /**
     * A stored on/off setting.
     */
    class Flag(private val key: String, private val defaultValue: Boolean) {

        /**
         * Current value of the setting.
         */
        fun value(): Boolean = AppSettings.getBoolean(key, defaultValue)
    }

    // show activities above the lock screen
    private val showOverLock = Flag("KEY_B_SHOW_OVER_LOCK_SCREEN", false)

    /**
     * Setting whether activities show above the lock screen.
     */
    @JvmStatic
    fun mediaItem(): Flag = showOverLock
}
