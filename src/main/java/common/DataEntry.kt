package common

import org.json.JSONObject
import java.io.File

/**
 * An entry picked in the file browser: its [id] (the path of a local file or folder, or the address
 * of a remote file), its [title] and whether it is a directory. It travels to the caller as the
 * text of [serialize].
 */
class DataEntry(val id: String, val title: String, val isDirectory: Boolean) {

    /** The entry as text, read back by [deserialize]. */
    fun serialize(): String = JSONObject()
        .put("id", id)
        .put("title", title)
        .put("directory", isDirectory)
        .toString()

    override fun toString(): String = "DataEntry[id: $id, title: $title, directory: $isDirectory]"

    companion object {

        /** The entry of a local file or folder. */
        @JvmStatic
        fun fromFile(file: File): DataEntry = DataEntry(file.absolutePath, file.name, file.isDirectory)

        /** The entry of the text of [serialize]. */
        @JvmStatic
        fun deserialize(data: String): DataEntry {
            val json = JSONObject(data)
            return DataEntry(json.getString("id"), json.optString("title"), json.optBoolean("directory"))
        }
    }
}
