package o

/** Values of the fields of parsed JSON objects ([JsonObject]), with a fallback for a missing one. */
object JsonFields {

    /** Number in [key] of [json], [fallback] when there is none. */
    fun getDouble(json: JsonObject, key: String, fallback: Double): Double =
        (json[key] as? Number)?.toDouble() ?: fallback

    /** Text in [key] of [json], [fallback] when there is none. */
    fun getString(json: JsonObject, key: String, fallback: String?): String? =
        json[key]?.toString() ?: fallback
}
