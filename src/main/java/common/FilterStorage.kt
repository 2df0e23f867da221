package common

import app.Logger4
import o.AppSettings
import o.PointFilter
import org.json.JSONException

/**
 * The points filters the user stored, kept in the settings (one filter's serialized text a filter).
 */
class FilterStorage {

    /** The stored filters, as read when this store was made; [save] stores them. */
    val items: MutableList<PointFilter> by lazy { loadFilters().toMutableList() }

    /** Stores [items], in their order. */
    fun save() {
        AppSettings.setStringList(KEY_FILTERS, items.map { it.serialize() })
    }

    /** The stored filters, in their order; none if nothing is stored or the stored value is broken. */
    fun loadFilters(): List<PointFilter> = try {
        AppSettings.getStringList(KEY_FILTERS).map { PointFilter(Long.MAX_VALUE).apply { load(it) } }
    } catch (e: JSONException) {
        Logger4.e(e, "FilterStorage", "loadFilters()")
        emptyList()
    }

    companion object {
        private const val KEY_FILTERS = "KEY_S_POINTS_FILTERS"
    }
}
