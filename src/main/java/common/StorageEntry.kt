package common

import org.json.JSONObject
import java.io.File

/**
 * A file or folder that a storage page of the file browser lists: its storage ([source], as
 * SourceNames' ids, 0 the device), the storage's root, the path below the root ([subPath], its
 * folders as [pathItems]); kept as JSON text ([serialize], [parse]).
 */
class StorageEntry(var source: Int, val rootPath: String, var subPath: String, val isDirectory: Boolean) {

    /** Size in bytes and time of the last change, where the storage lists them. */
    var size: Long = 0L
    var modified: Long = 0L

    /** Folders of [subPath], from the root down. */
    val pathItems: MutableList<String> = subPath.split('/').filter { it.isNotEmpty() }.toMutableList()

    val path: String
        get() = if (subPath.isEmpty()) rootPath else File(rootPath, subPath).path

    val absolutePath: String
        get() = path

    val id: String
        get() = "$source:$path"

    val name: String
        get() = pathItems.lastOrNull() ?: File(rootPath).name

    /** The entry is a file of this device. */
    val isLocal: Boolean
        get() = source == 0

    /** Folders above the entry up to its root, the root first. */
    val parents: List<StorageEntry>
        get() = (0 until pathItems.size).map {
            StorageEntry(source, rootPath, pathItems.take(it).joinToString("/"), true)
        }

    /** Entry of [child], a file or folder in this folder. */
    fun child(child: String, isDirectory: Boolean): StorageEntry =
        StorageEntry(source, rootPath, (pathItems + child).joinToString("/"), isDirectory)

    fun serialize(): String = JSONObject().put("source", source).put("root", rootPath)
        .put("sub", subPath).put("dir", isDirectory).toString()

    override fun equals(other: Any?): Boolean = other is StorageEntry && other.id == id

    override fun hashCode(): Int = id.hashCode()

    override fun toString(): String = "StorageEntry($id)"

    companion object {

        /** Entry of [text]: a serialized entry or a path of this device; null if neither. */
        fun parse(text: String?): StorageEntry? {
            if (text.isNullOrBlank()) return null
            if (!text.startsWith("{")) return fromPath(text)
            return try {
                JSONObject(text).let {
                    StorageEntry(it.getInt("source"), it.getString("root"), it.optString("sub"),
                        it.optBoolean("dir", true))
                }
            } catch (e: Exception) {
                null
            }
        }

        /** Entry of the device's [path], below the device's root. */
        fun fromPath(path: String): StorageEntry =
            StorageEntry(0, "/", path.trim('/'), File(path).let { !it.isFile })
    }
}
