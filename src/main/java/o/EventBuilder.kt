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
