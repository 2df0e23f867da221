package o

import app.Logger4

/**
 * Reads track styles from their stored form.
 */
object TrackStyleReader {

    /** The style stored in [bytes]; null without bytes or when they can't be read. */
    fun fromByteArray(bytes: ByteArray?): TrackStyle? {
        if (bytes == null) {
            return null
        }
        return try {
            TrackStyle().apply { setFromByteArray(bytes) }
        } catch (e: Exception) {
            Logger4.e(e, "TrackStyleReader", "fromByteArray(${bytes.size})")
            null
        }
    }
}
