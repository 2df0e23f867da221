package o
import app.Logger4

class CachedImage(_inputStream: okhttp3.Request) {

    private var _data: ByteArray? = null
    val data: ByteArray?
        get() =_data

    val inputStream = _inputStream

    /**
     * Stays false until setData receives non-empty bytes.
     */
    private var valid = false

    fun isValid(): Boolean {
        return valid
    }

    var mapLayer: MapLayerConfig? = null

    fun setData(data: ByteArray?) {
        // Null or empty data marks the image invalid but keeps any bytes stored earlier.
        if (data == null || data.isEmpty()) {
            val logger = LogCategory.default
            if (logger.minPriority.priority <= LogLevel.WARN.priority) {
                Logger4.w(
                    null, LogFormatter.format(logger, null),
                    "addImageForCaching($data), attempt to store invalid data"
                )
            }
            valid = false
            return
        }
        valid = true
        _data = data
    }

    /** Request the image is downloaded with (same as [inputStream]). */
    fun tile(): okhttp3.Request = inputStream

    /** Config of the map layer the image belongs to (same as [mapLayer]). */
    fun layerConfig(): MapLayerConfig? = mapLayer
}
