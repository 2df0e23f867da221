package o

/**
 * A circle that another application sends to be drawn on the map ("INTENT_EXTRA_CIRCLES_MULTI"):
 * its [id] (0 when the sender gave none), [center], [radius] (pixels, as [PathPainter] draws it),
 * [color] and whether it is [filled].
 * Stored form, version 0: id (long), center ([Location2]), radius (float), color (int),
 * filled (boolean).
 */
class TrackSegmentBuilder() : SerializableBase() {

    var id: Long = 0L
    var center: Location2 = Location2()
    var radius: Float = 0f
    var color: Int = 0
    var filled: Boolean = false

    constructor(id: Long, center: Location2, radius: Float, color: Int, filled: Boolean) : this() {
        this.id = id
        this.center = center
        this.radius = radius
        this.color = color
        this.filled = filled
    }

    /** The circle as the map draws it (see [PathPainter]). */
    fun toCircle(): PathPainter.Circle = PathPainter.create(center, radius, color, filled)

    override fun getVersion(): Int = 0

    override fun readObject(version: Int, r: ByteReader) {
        id = r.readLong()
        center = r.readStorable(Location2::class.java)
        radius = r.readFloat()
        color = r.readInt()
        filled = r.readBoolean()
    }

    override fun writeObject(w: ByteWriter) {
        w.writeLong(id)
        w.writeStorable(center)
        w.writeFloat(radius)
        w.writeInt(color)
        w.writeBoolean(filled)
    }
}
