package o

class Waypoint : SerializableBase {
    var elapsed: Long = 0
    var timestamp: Long = System.currentTimeMillis()
        private set
    var name: String = ""
        private set
    var location: Location2? = null
        private set
    var radius: Float = 100f
    var visible = true
    var enabled = true
    var highlighted = true

    constructor()

    /** Data the waypoint carries (an offline POI's tags). */
    var payload: Any? = null

    /** Entry the waypoint stands for (an offline POI's [Track]). */
    var track: Track? = null

    constructor(name: String, location: Location2, radius: Float) : this() {
        this.name = name
        this.location = location
        this.radius = radius;
    }

    override fun getVersion(): Int = 0

    /**
     * Write order is the stored layout: timestamp, name, flagged location, radius, elapsed, then
     * three booleans.
     */
    override fun writeObject(v: ObjectWriter) {
        v.writeLong(timestamp)
        v.writeString(name)
        // A presence flag precedes the optional location
        if (location != null) {
            v.writeBoolean(true)
            v.writeStorable(location!!)
        } else {
            v.writeBoolean(false)
        }
        v.writeFloat(radius)
        v.writeLong(elapsed)
        v.writeBoolean(visible)
        v.writeBoolean(enabled)
        v.writeBoolean(highlighted)
    }

    /**
     * Reads must follow writeObject's exact order; changing one method without the other shifts
     * every later field.
     */
    override fun readObject(i: Int, w: ObjectReader) {
        timestamp = w.readLong()
        name = w.readString()
        // With a false flag, location keeps whatever it held before reading.
        if (w.readBoolean()) {
            location = Location2()
            location!!.read(w)
        }
        radius = w.readFloat()
        elapsed = w.readLong()
        visible = w.readBoolean()
        enabled = w.readBoolean()
        highlighted = w.readBoolean()
    }

    companion object {
        const val MAX_POINTS = 8
    }

    /** Where the waypoint comes from, as a search result (its source item, e.g. a track ID). */
    var source: Any? = null

    /** Extra text values of a found place by their key (such as 54, its country). */
    private val stringValues = HashMap<Int, String>()

    fun getStringValue(key: Int): String? = stringValues[key]

    fun setStringValue(key: Int, value: String) {
        stringValues[key] = value
    }
}
