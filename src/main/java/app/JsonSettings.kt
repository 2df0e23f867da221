package app

import o.AppSettings
import o.JsonObject
import net.minidev.json.JSONValue

/**
 * Settings of a screen kept as one JSON text in the app's settings under [key]: a subclass gives
 * its values as a [JsonObject] ([read]) and takes them from one ([write]).
 */
abstract class JsonSettings(private val key: String) {

    /** The values as a JSON object. */
    abstract fun read(): JsonObject

    /** Takes the values of [jObj]; a missing value takes its default. */
    abstract fun write(jObj: JsonObject)

    /** Takes the values of the JSON text [json]; an empty text takes the stored values. */
    fun write(json: String) {
        val text = json.ifEmpty { AppSettings.getString(key) ?: "" }
        val values = JsonObject()
        if (text.isNotEmpty()) {
            (JSONValue.parse(text) as? Map<*, *>)?.forEach { (k, v) -> values[k.toString()] = v }
        }
        write(values)
    }

    /** Stores the current values. */
    open fun onValueChanged() {
        AppSettings.putString(key, read().toJson())
    }

    /** Drops the stored values: all take their defaults. */
    fun reset() {
        AppSettings.putString(key, "")
        write(JsonObject())
    }
}
