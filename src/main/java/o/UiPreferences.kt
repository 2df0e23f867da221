package o

/**
 * Settings of the user interface.
 */
object UiPreferences {

    /** Settings of the screens with pages. */
    @JvmField
    val pagingPrefs = PagingPrefs()

    /** Settings of the screens with pages. */
    class PagingPrefs {

        /** Swiping between the pages is turned off (the screens read it as "paging disabled"). */
        val pagingEnabled = BoolPref("KEY_B_DISABLE_PAGING_SWIPE", false)
    }

    /** A boolean setting under [key], [defValue] when not set. */
    class BoolPref(private val key: String, private val defValue: Boolean) {
        val value: Boolean?
            get() = AppSettings.getBoolean(key, defValue)
    }
}
