package o

/**
 * The geocache entry of a point.
 */
object CacheUtils {

    /** [point] has a geocache entry. */
    @JvmStatic
    fun hasCache(point: ProfileRecord?, strict: Boolean): Boolean = point?.gcData != null

    /** The geocache entry of [point] takes the icon [icon]. */
    @JvmStatic
    fun updateCache(point: ProfileRecord, icon: String?, notify: Boolean) {
        point.setParameter(33, icon)
        if (notify) {
            DataNotifier.notifyChanged()
        }
    }
}
