package o

/**
 * A named pack of points that another application sends to be shown on the map
 * ("INTENT_EXTRA_POINTS_DATA" / "INTENT_EXTRA_POINTS_DATA_ARRAY"), with an optional style for all
 * of them. Stored form, version 0: name (string), style flag (boolean) and style
 * ([GeoDataStyle]), points (list of [Track]).
 */
class PackPoints() : SerializableBase() {

    var name: String = ""
    var style: GeoDataStyle? = null
    var points: MutableList<Track> = ArrayList()

    constructor(name: String) : this() {
        this.name = name
    }

    override fun getVersion(): Int = 0

    override fun readObject(version: Int, r: ByteReader) {
        name = r.readString()
        style = if (r.readBoolean()) r.readStorable(GeoDataStyle::class.java) else null
        points = r.readList(Track::class.java)
    }

    override fun writeObject(w: ByteWriter) {
        w.writeString(name)
        w.writeBoolean(style != null)
        style?.let { w.writeStorable(it) }
        w.writeList(points)
    }
}
