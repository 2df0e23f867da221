package o

/**
 * Create [bAv] using Kotlin DSL
 */
inline fun jsonObject(block: bAv.() -> Unit) = bAv().apply(block)

/**
 * Returns a [bAr] at the given [key] or `null` if no value is associated with the key.
 */
fun bAv.getArray(key: String): bAr? = if (containsKey(key)) get(key) as bAr else null

/**
 * Returns a [Boolean] at the given [key] or [default] if no value is associated with the key,
 * or the value is not a boolean value.
 */
fun bAv.getBoolean(key: String, default: Boolean = false) =
    if (containsKey(key)) ValueParser.strToBool(get(key).toString(), default)
    else default

/**
 * Returns a [Double] at the given [key] or [default] if no value is associated with the key,
 * or the value is not a double value.
 */
fun bAv.getDouble(key: String, default: Double = 0.0) =
    if (containsKey(key)) ValueParser.strToDbl(get(key).toString(), default)
    else default

/**
 * Returns a [Float] at the given [key] or [default] if no value is associated with the key,
 * or the value is not a float value.
 */
fun bAv.getFloat(key: String, default: Float) =
    if (containsKey(key)) ValueParser.strToFlt(get(key).toString(), default)
    else default

/**
 * Returns a [Int] at the given [key] or [default] if no value is associated with the key,
 * or the value is not a int value.
 */
fun bAv.getInt(key: String, default: Int = 0) =
    if (containsKey(key)) ValueParser.strToInt(get(key).toString(), default)
    else default

/**
 * Returns a [Long] at the given [key] or [default] if no value is associated with the key,
 * or the value is not a long value.
 */
fun bAv.getLong(key: String, default: Long = 0L) =
    if (containsKey(key)) ValueParser.strToLong(get(key).toString(), default)
    else default

/**
 * Returns a [bAv] at the given [key] or `null` if no value is associated with the key.
 */
fun bAv.getObject(key: String): bAv? = if (containsKey(key)) get(key) as bAv else null

/**
 * Returns a [String] at the given [key] or [default] value if no value is associated with the
 * key, or the value is not a string value.
 */
fun bAv.getString(key: String, default: String = "") =
    if (containsKey(key)) RemoteActionCompatParcelizer(key) ?: default
    else default
