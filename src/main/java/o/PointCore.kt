package o

/**
 * Settings of new points and the place remembered for them ([AppContext.getCore]).
 */
object PointCore {

    /** Settings of points. */
    object Settings {
        /** New points are placed at a placeholder the user sets (GUESS of the key). */
        fun isPlaceholderEnabled(): Boolean = AppSettings.getBoolean("KEY_B_POINT_PLACEHOLDER", false)
    }

    /** Place remembered for new points. */
    object Placeholders {
        /** New points start at [location]. */
        fun update(location: Location2) {
            AppSettings.putString("KEY_S_POINT_PLACEHOLDER_LOC", "${location.latitude},${location.longitude}")
        }
    }

    fun getSettings(): Settings = Settings

    fun getPlaceholders(): Placeholders = Placeholders
}
