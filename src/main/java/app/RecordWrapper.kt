package app

import o.GeoDataStyle

/**
 * Reads a style handed over in an intent to [TrackRecordingService].
 */
object RecordWrapper {

    /** The style stored in [data] (as [GeoDataStyle.getAsBytes] writes it); `null` for none or one that can't be read. */
    @JvmStatic
    fun decode(data: ByteArray?): GeoDataStyle? {
        if (data == null || data.isEmpty()) return null
        return try {
            GeoDataStyle().apply { parse(data) }
        } catch (e: Exception) {
            Logger4.e(e, "decode(), invalid style")
            null
        }
    }
}
