package o

class MapItemManagerState(
    private val mapContent: MapContent,
    private val manager: MapItemManager,
    private val cooTransform: ViewportTransform
) {
    val point: Geometry2.Point
    val point2: Geometry2.Point
    private val rawLocation: Location2

    // consider the "raw" location as the last known (from LocationTracker)
    private val rawPoint: Geometry2.Point
    private val rawPoint2: Geometry2.Point
    val location: Location2
    val fromTracker: Boolean

    /**
     * A session-token location wins over the tracker's last fix. Without any fix, both locations
     * fall back to the view center and fromTracker is false.
     */
    init {
        val tracked = LocationTracker.provider.getLastLocation()
        if (tracked != null) {
            this.rawLocation = tracked
            val sessionLocation =
                LocationTracker.provider.sessionToken().get() as Location2?
            if (sessionLocation != null) {
                this.location = sessionLocation
            } else {
                this.location = rawLocation
            }
            this.fromTracker = true
        } else {
            this.location = mapContent.viewCenter().location()
            this.rawLocation = location
            this.fromTracker = false
        }
        // The raw points differ from point and point2 only when a session location replaced the
        // tracker fix.
        this.rawPoint = cooTransform.toPoint(rawLocation)
        this.rawPoint2 = cooTransform.derivePoint(rawPoint)
        this.point = cooTransform.toPoint(location)
        this.point2 = cooTransform.derivePoint(point)
    }

    /**
     * Only the constructor arguments take part, so states built at different moments compare equal
     * even if the location moved.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MapItemManagerState) return false
        if (mapContent != other.mapContent) return false
        if (manager != other.manager) return false
        if (cooTransform != other.cooTransform) return false
        return true
    }

    override fun hashCode(): Int {
        var result = mapContent.hashCode()
        result = 31 * result + manager.hashCode()
        result = 31 * result + cooTransform.hashCode()
        return result
    }

    override fun toString(): String {
        return "MapItemManagerState(mapContent=$mapContent, manager=$manager, cooTransform=$cooTransform)"
    }
}
