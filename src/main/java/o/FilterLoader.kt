package o

import o.AppSettings as Preferences
import org.json.JSONException

/**
 * Utility class that helps with filter loading and saving.
 * @constructor Creates a filter holder class.
 */
abstract class FilterLoader(
    private val prefKey: String
) {
    /**
     * Returns current filter object.
     * @return current filter object
     */
    abstract fun filter(): JsonObject

    /**
     * Sets filter as received one.
     * @param filter filter object to load
     */
    abstract fun applyFilter(filter: JsonObject)

    /**
     * Updates filter using specified filter string.
     * @param filterString filter as string to load
     */
    fun loadFilter(filterString: String) {
        // Text passed in takes priority; otherwise the string that saveFilter stored under prefKey
        // is used.
        if (filterString.hasText()) {
            parseFilter(filterString)
            return
        }

        val stored = Preferences.get().getString(prefKey, "")
        parseFilter(stored)
    }

    private fun parseFilter(filterString: String?) {
        try {
            // check received filter string
            if (!filterString.hasText()) {
                // With no text, the current filter stays unchanged.
                return
            }
            // If the parser returns null, an empty object is applied, which has the same effect as
            // resetFilter.
            val filterJo =
                JsonParser.parse(filterString) ?: JsonObject()

            // apply new object
            applyFilter(filterJo)
        } catch (e: JSONException) {
            // Malformed JSON is only logged, and the current filter keeps its values.
            logError(e, "loadFilter($filterString), invalid parameters")
        }
    }

    /**
     * Saves current filter json string to preferences.
     */
    fun saveFilter() {
        val json = filter().toJsonString()
        Preferences.get().putString(prefKey, json)
    }

    /**
     * Resets current filter to default values.
     */
    fun resetFilter() {
        applyFilter(JsonObject())
    }

    companion object
}
