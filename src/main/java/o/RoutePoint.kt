package o

class RoutePoint : Element {

    var isVia: Boolean
    var id: Long
        private set
    var trackPoint: TrackPoint = TrackPoint()
        private set
    var name: String
    var icon: String
    var comment: String
    var isViaNotify: Boolean
    var extraRouteType: Int
    var active: Boolean = false
        private set

    constructor(active: Boolean, trackPoint: TrackPoint)
            : this() {
        this.active = active
        this.trackPoint = trackPoint
    }

    /**
     * Point at [location]; a location that is no track point is copied into one.
     */
    constructor(active: Boolean, location: Location2)
            : this(active, location as? TrackPoint ?: TrackPoint(location))

    constructor() : super() {
        this.name = ""
        this.icon = "z-ico02.png"
        this.comment = ""
        this.isVia = false
        // nanoTime serves as the id. withTrackPoint takes a fresh one so a copy does not share its
        // source's id.
        this.id = System.nanoTime()
        this.isViaNotify = true
        this.extraRouteType = 100
    }

    /**
     * Location of the point (its track point).
     */
    val location: Location2
        get() = trackPoint

    /**
     * The point was placed by the user; a not active point is a helper point between two active
     * ones.
     */
    fun isActive(): Boolean = active

    /**
     * The same as [isVia].
     */
    val via: Boolean
        get() = isVia

    /**
     * The point was selected (named) by the user.
     */
    var isSelected: Boolean = false

    /**
     * Title (description) of the point, kept as its comment.
     */
    var title: String
        get() = comment
        set(value) {
            comment = value
        }

    /**
     * Type of the point given with it.
     */
    var type: String = ""

    /**
     * Defaults (name, description from the address) were applied to the point, see [applyDefaults].
     */
    var defaultsApplied: Boolean = false

    /**
     * Radius (metres) around the point within which it counts as reached.
     */
    var reachRadius: Int = 100
        private set

    fun setRadius(radius: Int) {
        reachRadius = radius
    }

    /**
     * Active copy of this point moved to [location] (with a new id).
     */
    fun setLocation(location: Location2): RoutePoint =
        withTrackPoint(location as? TrackPoint ?: TrackPoint(location))

    fun withTrackPoint(trackPoint: TrackPoint): RoutePoint {
        val ret = getCopy()!! as RoutePoint
        ret.id = System.nanoTime()
        ret.active = true
        ret.trackPoint = trackPoint
        return ret
    }

    /**
     * Fields must be read in the order writeObject writes them. Fields a version lacks keep their
     * current values: v0 has no flag, icon or comment, extraRouteType arrives in v2 and
     * isViaNotify in v3.
     */
    override fun readObject(version: Int, r: ByteReader) {
        id = r.readLong()
        active = r.readBoolean()
        // A false flag means no point was stored, and trackPoint is left as is.
        if (r.readBoolean()) {
            trackPoint = TrackPoint().also { it.read(r) }
        }
        name = r.readString()
        isVia = r.readBoolean()
        if (version > 0) {
            // unused flag
            r.readBoolean()
            icon = r.readString()
            comment = r.readString()
        }
        if (version >= 2) {
            extraRouteType = r.readInt()
        }
        if (version >= 3) {
            isViaNotify = r.readBoolean()
        }
    }

    override fun writeObject(w: ByteWriter) {
        w.writeLong(id)
        w.writeBoolean(active)
        // Only a valid point is written, behind a presence flag that tells the reader whether one
        // follows.
        if (GeoMath.isValid(trackPoint)) {
            w.writeBoolean(true)
            w.writeStorable(trackPoint)
        } else {
            w.writeBoolean(false)
        }
        w.writeString(name)
        w.writeBoolean(isVia)
        // unused flag, always false
        w.writeBoolean(false)
        w.writeString(icon)
        w.writeString(comment)
        w.writeInt(extraRouteType)
        w.writeBoolean(isViaNotify)
    }

    override fun getVersion(): Int {
        return 3
    }

    fun fromMap(map: ValueMap): RoutePoint {
        id = map.getLong("id")
        active = map.getBoolean("active")
        // A point is built only when both lon and lat are present; otherwise it is a default
        // TrackPoint. toMap omits both keys for an invalid point.
        trackPoint = if (map.containsKey("lon") && map.containsKey("lat")) {
            TrackPoint().also {
                it.lon = map.getDouble("lon")
                it.lat = map.getDouble("lat")
            }
        } else {
            TrackPoint()
        }
        name = map.getString("name")
        icon = map.getString("icon")
        comment = map.getString("comment")
        isVia = map.getBoolean("isVia")
        // Optional keys fall back to the current values, so maps without them keep what the
        // instance already holds.
        isViaNotify = map.optBoolean("isViaNotify", isViaNotify)
        extraRouteType = map.optInt("extraRouteType", extraRouteType)
        return this
    }

    fun toMap(): ValueMap {
        val map = ValueMap()
        map["id"] = id
        map["active"] = active
        if (GeoMath.isValid(trackPoint)) {
            map["lon"] = trackPoint.lon
            map["lat"] = trackPoint.lat
        }
        map["name"] = name
        map["icon"] = icon
        map["comment"] = comment
        map["isVia"] = isVia
        map["isViaNotify"] = isViaNotify
        map["extraRouteType"] = extraRouteType
        return map
    }

    /**
     * The point is new in the route: the user has not selected (named) it yet ([isSelected]).
     */
    val isNew: Boolean
        get() = !isSelected

    /** The point is a via point ([isVia]). */
    var isViaPoint: Boolean
        get() = isVia
        set(value) {
            isVia = value
        }

    /** The via point is announced (notified) when reached ([isViaNotify]). */
    var isVisible: Boolean
        get() = isViaNotify
        set(value) {
            isViaNotify = value
        }

    /** Marks the point as one the user placed ([isActive]); a merge keeps only valid markers. */
    fun markValid(valid: Boolean) {
        active = valid
    }

    /** Same as [isActive]. */
    fun isMarkedValid(): Boolean = active

    /** Name a waypoint made from this point takes: its title, else its name. */
    val mapItem: String
        get() = title.ifEmpty { name }

    /** Route type a waypoint made from this point takes over ([extraRouteType]). */
    val extra: Int
        get() = extraRouteType

    /** The point is the first (start) point of the selection; drawn with its own paint. */
    var isFirst: Boolean = false
}
