package o

import java.io.File
import java.io.FileInputStream

/**
 * A POI database file chosen from [DbManager]: an SQLite file in a map folder.
 *
 * @param file the database file
 */
class MapDbFile(val file: File) {

    /** Key under which the opened database is kept: the file's absolute path. */
    val dbKey: String
        get() = file.absolutePath

    /**
     * True when the file exists, can be read and starts with the SQLite header.
     */
    fun isValid(): Boolean {
        if (!file.isFile || !file.canRead() || file.length() < SQLITE_HEADER.size) {
            return false
        }
        return try {
            val head = ByteArray(SQLITE_HEADER.size)
            FileInputStream(file).use { input ->
                input.read(head) == head.size && head.contentEquals(SQLITE_HEADER)
            }
        } catch (e: Exception) {
            false
        }
    }

    /** Path, size and modification time of the file, for the log. */
    fun describe(): String =
            "MapDbFile(${file.absolutePath}, exists:${file.exists()}, size:${file.length()}, modified:${file.lastModified()})"

    private companion object {
        /** First 16 bytes of every SQLite 3 database file. */
        val SQLITE_HEADER = "SQLite format 3\u0000".toByteArray(Charsets.US_ASCII)
    }
}
