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
            this.location = mapContent.center()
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

/** The source of the locations the state reads: the tracker itself. */
private val LocationTracker.provider: LocationTracker
    get() = this

/**
 * The location the tracker publishes now (its interpolated steps included), which stands for the
 * raw last fix while it is set; read like a reference.
 */
private fun LocationTracker.sessionToken(): java.util.concurrent.atomic.AtomicReference<Location2?> =
    java.util.concurrent.atomic.AtomicReference(locationStateFlow().value)

/** Pixel of the map (before the camera's matrix) where [location] lies. */
private fun ViewportTransform.toPoint(location: Location2): Geometry2.Point =
    geoToScreen(location).let { Geometry2.Point(it.x, it.y) }

/** Screen point of the map pixel [point], through the camera's matrix (rotation, tilt). */
private fun ViewportTransform.derivePoint(point: Geometry2.Point): Geometry2.Point =
    mapPoint(Geometry2.FloatPoint(point.x.toFloat(), point.y.toFloat())).let { Geometry2.Point(it.x, it.y) }
