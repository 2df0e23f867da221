package o

/**
 * What the app knows about its own version between two starts.
 */
object AppVersionInfo {

    /** Flag of an app update, stored at the start (the feature flags' "PP_STUP" setting). */
    private val updated by lazy { BoolSetting("PP_STUP", false) }

    /** True when this start is the first one after the app was updated. */
    fun isVersionChanged(): Boolean = updated.value()
}
