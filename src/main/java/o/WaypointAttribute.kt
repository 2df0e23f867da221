package o

/** An attribute of a geocache ([EventData.cacheAttributes]): its [id] and whether it applies. */
class WaypointAttribute(val id: Int, val isEnabled: Boolean)
