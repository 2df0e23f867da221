package o

import java.io.File
import org.json.JSONObject

/**
 * Information about a map the app got as an item (of the store), kept beside the map's file as
 * "<file>.info": a JSON object with the item's "title" and its other details as text values.
 */
class ItemInfo private constructor(private val infoFile: File) {

    /** Title of the item. */
    class Title(val value: String)

    /** Details of the item: its title and all its values by key. */
    class Details(val title: Title, val metadata: Map<String, String>) {

        /** Value stored under [key], `null` if there is none. */
        fun lookup(key: String): String? = metadata[key]
    }

    /** Details read from the info file, `null` while it can't be read. */
    var details: Details? = null
        private set

    /** Reads the info file again. */
    fun refresh() {
        details = try {
            val json = JSONObject(infoFile.readText())
            val values = HashMap<String, String>()
            for (key in json.keys()) {
                values[key] = json.optString(key)
            }
            Details(Title(json.optString("title")), values)
        } catch (e: Exception) {
            null
        }
    }

    companion object {

        /** Info of the map [file], `null` when it has no info file beside it. */
        @JvmStatic
        fun fromFile(file: File): ItemInfo? {
            val infoFile = File(file.path + ".info")
            if (!infoFile.isFile) {
                return null
            }
            return ItemInfo(infoFile).apply { refresh() }
        }
    }
}
