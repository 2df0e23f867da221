package o

import java.nio.charset.StandardCharsets
import app.Logger4

/**
 * Helper object for JSON parsing.
 */
object JsonParser2 {
    /**
     * Parse [data] JSON array.
     */
    fun parseToArray(data: String?): bAr? {
        // check data
        if (data == null || data.isNullOrBlank()) {
            // Blank input gives null here, whereas the string parseToObject returns an empty
            // object.
            Logger4.d("parseToArray(), invalid data")
            return null
        }

        // parse data and process response
        return (parseToObject(data.toByteArray(StandardCharsets.UTF_8))) as? bAr
    }

    /**
     * Parse [data] JSON object.
     */
    @JvmOverloads
    fun parseToObject(data: String?, maxLevel: Int = -1): bAv? {
        // check data
        if (data == null || data.isNullOrBlank()) {
            Logger4.d("parseToObject(), invalid data")
            return bAv()
        }

        // parse data
        val p = bAE(maxLevel)
        // Any parse failure, including a result that is not an object, is logged and yields null.
        return try {
            p.read(data) as bAv
        } catch (e: Exception) {
            Logger4.e(e, "parseToObject()")
            Logger4.d(" data: $data")
            null
        }

    }

    /**
     * Parse [data] JSON object.
     */
    fun parseToObject(data: ByteArray?): Any? {
        // check data
        if (data == null || data.size == 0) {
            Logger4.e(Exception(), "parseToObject(), invalid data")
            return null
        }

        // parse data
        val p = bAE(-1)
        var res: Any? = null
        try {
            // Bytes are decoded as UTF-8, and the result is returned whatever its JSON type.
            res = p.read(String(data, StandardCharsets.UTF_8))
        } catch (e: Exception) {
            Logger4.e(e, "parseToObject()")
            Logger4.d(" data: $data")
        }

        // return result
        return res
    }
}
