package o

/**
 * Reset of the time circles' text size ([TimeRingsTextSizeSetting]). The circles' paints are
 * [MapStyles]' (time circles: bottomLeft/bottomRight pairs; distance circles: dashed/label pairs).
 */
object TextSizer {

    private const val DEFAULT_TEXT_SIZE = 14.0f

    /** Stores the default text size (14) as the time circles' text size. */
    fun timeRingsTextSizeDefault() = AppSettings.put("KEY_S_TIME_RINGS_TEXT_SIZE", DEFAULT_TEXT_SIZE.toString())
}
