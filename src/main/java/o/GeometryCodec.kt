package o

import app.Logger4

/**
 * Binary form of a geometry for storage and transfer: Well-known Binary (WKB).
 */
object GeometryCodec {

    /** WKB bytes of the geometry (2D). */
    @JvmStatic
    fun encode(geometry: Geometry): ByteArray = WkbWriter().write(geometry)

    /** Geometry read from WKB bytes, or null when the bytes are missing or not valid WKB. */
    @JvmStatic
    fun decode(bytes: ByteArray?): Geometry? {
        if (bytes == null) return null
        return try {
            GeometryReader().read(bytes)
        } catch (e: Exception) {
            Logger4.e(e, "decode($bytes)")
            null
        }
    }

    /** Same as [decode]. */
    @JvmStatic
    fun fromBytes(bytes: ByteArray?): Geometry? = decode(bytes)
}
