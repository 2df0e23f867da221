package o

/**
 * A waypoint of a geocache (its parking, a stage, the final place), one entry of the geocache's
 * waypoints ([EventData.waypoints]), stored with the geocache's data.
 */
class EventBuilder() : SerializableBase() {

    /** Code of the waypoint, "" if none. */
    var code: String = ""

    /** Name of the waypoint. */
    var name: String = ""

    /** Description of the waypoint, "" if none. */
    var description: String = ""

    /** Where the waypoint lies. */
    var location: Location2 = Location2()

    /** Latitude of [location]. */
    var lat: Double
        get() = location.lat
        set(value) {
            location.lat = value
        }

    /** Longitude of [location]. */
    var lon: Double
        get() = location.lon
        set(value) {
            location.lon = value
        }

    /** Latitude of [location] (as the geocache menu names it). */
    val latitude: Double get() = lat

    /** Longitude of [location] (as the geocache menu names it). */
    val longitude: Double get() = lon

    /** The waypoint as a point: its name and place. */
    val profile: ProfileRecord get() = ProfileRecord(name, Location2(location))

    /** Comment of the waypoint (a GPX cmt). */
    var comment: String = ""

    /** Symbol of the waypoint ("Final Location", "Parking Area" ...). */
    var symbol: String = ""

    constructor(name: String, location: Location2) : this() {
        this.name = name
        this.location = location
    }

    override fun getVersion(): Int = 0

    override fun readObject(version: Int, r: ByteReader) {
        code = r.readString()
        name = r.readString()
        description = r.readString()
        location = Location2()
        location.read(r)
    }

    override fun writeObject(w: ByteWriter) {
        w.writeString(code)
        w.writeString(name)
        w.writeString(description)
        location.write(w)
    }
}
