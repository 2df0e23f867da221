package o

import net.minidev.json.JSONValue

/**
 * JSON array: the values in order (numbers, flags, texts, [ValueMap] objects, nested arrays).
 */
class ArrayReader : ArrayList<Any?>() {

    /** This array as JSON text. */
    fun toJson(): String = JSONValue.toJSONString(this)

    /** Same as [toJson]. */
    fun toJsonString(): String = toJson()
}

/** JSON array: the [ArrayReader] under the name the JSON callers give it. */
typealias JsonArray = ArrayReader
