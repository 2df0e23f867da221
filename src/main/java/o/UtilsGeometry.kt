package o

/**
 * Geometry helpers of the stored data.
 */
object UtilsGeometry {

    /**
     * Writes a geometry into serialized data and reads it back: its Well-known Binary form behind
     * an int length.
     */
    @JvmField
    val serializer = Serializer()

    class Serializer {

        fun write(geometry: Geometry, w: ByteWriter) {
            val wkb = WkbWriter().write(geometry)
            w.writeInt(wkb.size)
            w.writeBytes(wkb)
        }

        fun read(r: ByteReader): Geometry = GeometryReader().read(r.readBytes(r.readInt()))
    }
}
