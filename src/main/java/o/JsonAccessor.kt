package o

/**
 * Create [ValueMap] using Kotlin DSL
 */
inline fun jsonObject(block: ValueMap.() -> Unit) = ValueMap().apply(block)

/**
 * Returns a [ArrayReader] at the given [key] or `null` if no value is associated with the key.
 */
fun ValueMap.getArray(key: String): ArrayReader? = if (containsKey(key)) get(key) as ArrayReader else null

/**
 * Returns a [Boolean] at the given [key] or [default] if no value is associated with the key,
 * or the value is not a boolean value.
 */
fun ValueMap.getBoolean(key: String, default: Boolean = false) =
    if (containsKey(key)) NumberParser.parseBoolean(get(key).toString(), default)
    else default

/**
 * Returns a [Double] at the given [key] or [default] if no value is associated with the key,
 * or the value is not a double value.
 */
fun ValueMap.getDouble(key: String, default: Double = 0.0) =
    if (containsKey(key)) NumberParser.parseDouble(get(key).toString(), default)
    else default

/**
 * Returns a [Float] at the given [key] or [default] if no value is associated with the key,
 * or the value is not a float value.
 */
fun ValueMap.getFloat(key: String, default: Float) =
    if (containsKey(key)) NumberParser.parseFloat(get(key).toString(), default)
    else default

/**
 * Returns a [Int] at the given [key] or [default] if no value is associated with the key,
 * or the value is not a int value.
 */
fun ValueMap.getInt(key: String, default: Int = 0) =
    if (containsKey(key)) NumberParser.parseInt(get(key).toString(), default)
    else default

/**
 * Returns a [Long] at the given [key] or [default] if no value is associated with the key,
 * or the value is not a long value.
 */
fun ValueMap.getLong(key: String, default: Long = 0L) =
    if (containsKey(key)) NumberParser.parseLong(get(key).toString(), default)
    else default

/**
 * Returns a [ValueMap] at the given [key] or `null` if no value is associated with the key.
 */
fun ValueMap.getObject(key: String): ValueMap? = if (containsKey(key)) get(key) as ValueMap else null

/**
 * Returns a [String] at the given [key] or [default] value if no value is associated with the
 * key, or the value is not a string value.
 */
fun ValueMap.getString(key: String, default: String = "") =
    if (containsKey(key)) get(key)?.toString() ?: default
    else default

/**
 * The functions above for callers that name them as members of one object.
 */
object JsonAccessor {

    /** A new [ValueMap], filled by [init]. */
    @JvmStatic
    fun build(init: (ValueMap) -> Unit): ValueMap = jsonObject { init(this) }
}

/** Same as [getObject]: the [ValueMap] at [key], `null` if there is none. */
fun ValueMap.getMap(key: String): ValueMap? = get(key) as? ValueMap

/** The text at [key], `null` if there is no value. */
fun ValueMap.getStringOrNull(key: String): String? = get(key)?.toString()
