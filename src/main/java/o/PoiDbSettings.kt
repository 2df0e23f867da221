package o

/** Settings of the offline POI database screens. */
object PoiDbSettings {

    private const val KEY_SHOW_ON_MAP = "KEY_B_DB_POI_SHOW_ON_MAP"

    /** Whether points of the POI databases are shown on the map. */
    @JvmStatic
    fun isShowOnMap(): Boolean = AppSettings.get().getBoolean(KEY_SHOW_ON_MAP, false)

    @JvmStatic
    fun setShowOnMap(show: Boolean) {
        AppSettings.get().putBoolean(KEY_SHOW_ON_MAP, show)
    }
}
