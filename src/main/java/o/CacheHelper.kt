package o

/**
 * Geocache values the GPX export writes beside a cache's own data ([EventData]).
 */
object CacheHelper {

    /** The cache of the point [point] is marked found. */
    fun isFound(point: Track): Boolean = point.getGeocache()?.isFound == true

    /** Text of the attribute [attribute]: its id and whether it applies ("Attribute 6: yes"). */
    fun attributeLabel(attribute: WaypointAttribute): String =
        "Attribute ${attribute.id}: " + if (attribute.isEnabled) "yes" else "no"

    /**
     * The user's own logs of the cache [cacheCode] not yet sent (field notes): the build keeps
     * none apart from the cache's logs ([EventData.logs]), so there are none.
     */
    fun toLogItems(cacheCode: String): List<LogItem> = emptyList()

    /** Name of the user's geocaching account: no account is signed in on this build, so empty. */
    fun userName(): String = ""
}
