package o

import java.nio.charset.StandardCharsets
import net.minidev.json.parser.JSONParser
import net.minidev.json.writer.JsonReader
import net.minidev.json.writer.JsonReaderI
import app.Logger4

/**
 * Helper object for JSON parsing.
 */
object JsonParser {
    /**
     * Parse [data] JSON array.
     */
    fun parseToArray(data: String?): ArrayReader? {
        // check data
        if (data == null || data.isNullOrBlank()) {
            // Blank input gives null here, whereas the string parseToObject returns an empty
            // object.
            Logger4.d("parseToArray(), invalid data")
            return null
        }

        // parse data and process response
        return (parseToObject(data.toByteArray(StandardCharsets.UTF_8))) as? ArrayReader
    }

    /**
     * Parse [data] JSON object.
     */
    @JvmOverloads
    fun parseToObject(data: String?, maxLevel: Int = -1): ValueMap? {
        // check data
        if (data == null || data.isNullOrBlank()) {
            Logger4.d("parseToObject(), invalid data")
            return ValueMap()
        }

        // parse data
        val p = JsonValueReader(maxLevel)
        // Any parse failure, including a result that is not an object, is logged and yields null.
        return try {
            p.read(data) as ValueMap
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
        val p = JsonValueReader(-1)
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

    /** Parse [data] JSON object, as [parseToObject]. */
    fun parse(data: String?): ValueMap? = parseToObject(data)

    /** Same as [parseToObject]. */
    fun parseObject(data: String?): ValueMap? = parseToObject(data)

    /** Parse [data] JSON object, as [parseToObject]. */
    fun read(data: String?): ValueMap? = parseToObject(data)

    /** Parse [data] JSON array, as [parseToArray]. */
    fun parseArray(data: String?): ArrayReader? = parseToArray(data)

    /**
     * Parse [data] JSON bytes into a [ValueMap], an [ArrayReader] or a plain value.
     */
    fun parse(data: ByteArray?): Any? = parseToObject(data)
}

/**
 * Reads JSON text with the json-smart parser in the given mode (-1 is its permissive mode):
 * objects become [ValueMap], arrays [ArrayReader].
 */
private class JsonValueReader(private val mode: Int) {

    fun read(data: String): Any? = JSONParser(mode).parse(data, Containers)

    private object Containers : JsonReaderI<Any?>(JsonReader()) {
        override fun startObject(key: String?): JsonReaderI<*> = this
        override fun startArray(key: String?): JsonReaderI<*> = this
        override fun createObject(): Any = ValueMap()
        override fun createArray(): Any = ArrayReader()
        override fun setValue(current: Any?, key: String?, value: Any?) {
            (current as ValueMap)[key!!] = value
        }
        override fun addValue(current: Any?, value: Any?) {
            (current as ArrayReader).add(value)
        }
        override fun convert(current: Any?): Any? = current
    }
}
