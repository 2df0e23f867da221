package o

import java.math.BigInteger
import org.json.JSONObject

/**
 * A file or folder in a cloud storage: the storage ([providerId], as CloudStorage's source ids),
 * its [id] there, its name, its path as the user sees it and its size in bytes; stored with a
 * queued upload as a JSON text ([serialize], [fromString]).
 */
class StorageEntry(
    private val providerId: Int,
    private val id: String,
    private val name: String,
    private val displayPath: String,
    private val size: Long = 0L
) {
    fun providerId(): Int = providerId
    fun id(): String = id
    fun name(): String = name
    fun displayPath(): String = displayPath
    fun totalSize(): BigInteger = BigInteger.valueOf(size)

    fun serialize(): String = JSONObject()
        .put("providerId", providerId).put("id", id).put("name", name)
        .put("displayPath", displayPath).put("size", size).toString()

    override fun toString(): String = "StorageEntry($providerId, $displayPath)"

    companion object {
        fun fromString(text: String): StorageEntry = JSONObject(text).let {
            StorageEntry(it.getInt("providerId"), it.getString("id"), it.optString("name"),
                it.optString("displayPath"), it.optLong("size"))
        }
    }
}
