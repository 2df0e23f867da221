package app

import org.json.JSONObject

/**
 * Data of a JSON object: its values by key (the debug writes list them).
 */
class JsonData @JvmOverloads constructor(private val json: JSONObject = JSONObject()) {

    /** Number of keys. */
    fun size(): Int = json.length()

    /** Keys of the values. */
    fun keySet(): Set<String> = json.keys().asSequence().toSet()

    /** Value under [key], `null` when there is none. */
    operator fun get(key: String): Any? = json.opt(key)

    override fun toString(): String = json.toString()
}
