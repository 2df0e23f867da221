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

    /**
     * Key to read the data of an item whose data are locked (encrypted): [getKey] is empty until
     * the key is handed out, and a [isRestricted] item may not be written to.
     */
    class KeyInfo(private val key: String, private val restricted: Boolean) {
        fun getKey(): String = key

        fun isRestricted(): Boolean = restricted
    }

    /** Who asks for an item's key. */
    enum class KeyOwner {
        USER
    }

    /** Told whether the key of an item was handed out. */
    interface KeyCallback {
        fun onResult(success: Boolean)
    }

    /** Key of the item: present when its details say it needs a licence ("license": "required"). */
    fun getKeyInfo(): KeyInfo? =
        if (details?.lookup("license").equals("required", true)) KeyInfo("", true) else null

    /**
     * Asks for the key of the item [file]. No key server is reachable from the app: the request
     * is refused, [callback] hears `false` and the item's key stays empty.
     */
    fun requestKey(file: File, owner: KeyOwner, initializing: Boolean, callback: KeyCallback) {
        callback.onResult(false)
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
