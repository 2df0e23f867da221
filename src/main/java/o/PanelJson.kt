package o

import net.minidev.json.JSONArray

/** The functions panel's action IDs stored as a JSON array. */
object PanelJson {

    /** Replaces [ids] with the IDs of [ja] (numbers; other entries are skipped). */
    fun fillFromJson(ids: MutableList<Long>, ja: JSONArray) {
        ids.clear()
        for (value in ja) {
            (value as? Number)?.let { ids.add(it.toLong()) }
        }
    }

    /** The IDs of [actions], in their order. */
    fun toJson(actions: List<Action>): JSONArray = JSONArray().apply {
        actions.forEach { add(it.id) }
    }

    /** Stored panels are written as they are saved ([toJson]): nothing waits to be written. */
    fun flush() {}
}
