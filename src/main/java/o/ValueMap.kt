package o

import net.minidev.json.JSONValue

/**
 * Map of named values (numbers, flags, texts) in the form the JSON of the data is built from,
 * with typed getters. A required value that is missing or of another type throws; an optional
 * one falls back to the given default.
 */
class ValueMap : LinkedHashMap<String, Any?>() {

    fun getLong(key: String): Long = required<Number>(key).toLong()

    fun getDouble(key: String): Double = required<Number>(key).toDouble()

    /** The number under [key], of whatever width it was read as. */
    fun read(key: String): Number = required(key)

    fun getBoolean(key: String): Boolean = required(key)

    fun getString(key: String): String = required<Any>(key).toString()

    fun optBoolean(key: String, fallback: Boolean): Boolean = this[key] as? Boolean ?: fallback

    fun optInt(key: String, fallback: Int): Int = (this[key] as? Number)?.toInt() ?: fallback

    /** Text in [key], [fallback] when there is none. */
    fun getString(key: String, fallback: String): String = this[key]?.toString() ?: fallback

    /** Number in [key], [fallback] when there is none. */
    fun getLong(key: String, fallback: Long): Long = (this[key] as? Number)?.toLong() ?: fallback

    /** Number in [key], [fallback] when there is none. */
    fun getFloat(key: String, fallback: Float): Float = (this[key] as? Number)?.toFloat() ?: fallback

    /** Same as [optInt]. */
    fun getInt(key: String, fallback: Int): Int = optInt(key, fallback)

    /** Number in [key], [fallback] when there is none. */
    fun getDouble(key: String, fallback: Double): Double = (this[key] as? Number)?.toDouble() ?: fallback

    /** Object in [key], `null` when there is none. */
    fun getJsonObject(key: String): ValueMap? = this[key] as? ValueMap

    /** Same as [optBoolean]: the flag [key], [fallback] if there is none. */
    fun get(key: String, fallback: Boolean): Boolean = optBoolean(key, fallback)

    /** Same as [toJson]. */
    fun toJsonString(): String = toJson()

    /** Same as [optBoolean]. */
    fun getBoolean(key: String, fallback: Boolean): Boolean = optBoolean(key, fallback)

    /** The values as JSON text. */
    fun toJson(): String = JSONValue.toJSONString(this)

    /** The array [key], `null` if there is none. */
    fun getArray(key: String): ArrayReader? = this[key] as? ArrayReader

    private inline fun <reified T> required(key: String): T {
        val value = this[key] ?: throw NoSuchElementException("ValueMap[$key] not found")
        return value as? T ?: throw ClassCastException("ValueMap[$key] is not ${T::class.java.simpleName}: $value")
    }
}

/** JSON object: the [ValueMap] under the names the JSON callers give it. */
typealias JsonObject = ValueMap

typealias JsonMap = ValueMap
