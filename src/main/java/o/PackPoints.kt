package o

import android.graphics.Bitmap
import android.graphics.BitmapFactory

/**
 * A named pack of points that another application sends to be shown on the map
 * ("INTENT_EXTRA_POINTS_DATA" / "INTENT_EXTRA_POINTS_DATA_ARRAY"), with an optional style and
 * icon for all of them. Stored form, version 0: name (string), style flag (boolean) and style
 * ([GeoDataStyle]), icon (int length, then PNG bytes; 0 for none), points (list of [Track]).
 */
class PackPoints() : SerializableBase() {

    var name: String = ""
    var style: GeoDataStyle? = null
    var points: MutableList<Track> = ArrayList()
    private var icon: ByteArray? = null

    constructor(name: String) : this() {
        this.name = name
    }

    /** The points of the pack. */
    fun getTracks(): Array<Track> = points.toTypedArray()

    /** The icon of the pack's points, `null` when it has none. */
    fun read(): Bitmap? = icon?.let { BitmapFactory.decodeByteArray(it, 0, it.size) }

    override fun getVersion(): Int = 0

    override fun readObject(version: Int, r: ByteReader) {
        name = r.readString()
        style = if (r.readBoolean()) r.readStorable(GeoDataStyle::class.java) else null
        val size = r.readInt()
        icon = if (size > 0) r.readBytes(size) else null
        points = r.readList(Track::class.java)
    }

    override fun writeObject(w: ByteWriter) {
        w.writeString(name)
        w.writeBoolean(style != null)
        style?.let { w.writeStorable(it) }
        val data = icon
        w.writeInt(data?.size ?: 0)
        if (data != null) {
            w.writeBytes(data)
        }
        w.writeList(points)
    }
}
