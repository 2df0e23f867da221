package o

/**
 * A marked point of the map shown with a label (the map view's entries): a named entry standing
 * at a position.
 */
open class PointMarker : EntryBuilder() {

    /** Where the marker stands, `null` until set. */
    var position: TrackPoint? = null

    override fun getVersion(): Int = 0

    override fun readObject(version: Int, r: ByteReader) {
        name = r.readString()
        position = if (r.readBoolean()) TrackPoint().also { it.readFrom(r) } else null
    }

    override fun writeObject(w: ByteWriter) {
        w.writeString(name)
        val point = position
        w.writeBoolean(point != null)
        point?.writeTo(w)
    }
}
