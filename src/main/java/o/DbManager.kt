package o

import common.ListItemParams
import java.io.File

/**
 * One POI database file (an SQLite file named "*.osm.db") found in the application's map folders.
 *
 * @param path absolute path of the file
 */
class DbFileInfo(val path: String) {

    /** The database file. */
    val file: File
        get() = File(path)

    /** Name shown to the user: the file name without ".osm.db". */
    val name: String
        get() = file.name.removeSuffix(POI_DB_SUFFIX)
}

/** Suffix of the POI database files, next to the vector maps they belong to. */
internal const val POI_DB_SUFFIX = ".osm.db"

/**
 * The POI database files of the application: SQLite files named "*.osm.db" that lie in the map
 * folders ([MapManager.getMapFolders]), beside the vector maps (which the map scan skips them as).
 */
object DbManager {

    /** Files found by the last scan, null before the first one. */
    private var cached: List<DbFileInfo>? = null

    /**
     * POI database files of the map folders, sorted by name.
     *
     * @param refresh scan the folders again even if an earlier scan is kept
     * @param onlyValid list only files that are readable SQLite databases
     */
    @JvmStatic
    fun getDbFiles(refresh: Boolean, onlyValid: Boolean): List<DbFileInfo> {
        val files = cached.takeUnless { refresh || it == null } ?: scan().also { cached = it }
        return if (onlyValid) files.filter { loadMapFile(it.path).isValid() } else files
    }

    /**
     * Spinner rows of given files (the row's label is the file's name, its value the file).
     */
    @JvmStatic
    fun toSpinnerItems(files: List<DbFileInfo>): ArrayList<ListItemParams> {
        val result = ArrayList<ListItemParams>()
        files.forEachIndexed { index, info ->
            result.add(ListItemParams(index.toLong()) {
                label = info.name
                value = info
            })
        }
        return result
    }

    /**
     * POI database file at given path.
     */
    @JvmStatic
    fun loadMapFile(path: String): MapDbFile = MapDbFile(File(path))

    private fun scan(): List<DbFileInfo> {
        val result = ArrayList<DbFileInfo>()
        for (folder in MapManager.getMapFolders()) {
            collect(folder, 0, result)
        }
        return result.distinctBy { it.path }.sortedBy { it.name.lowercase() }
    }

    private fun collect(dir: File, depth: Int, dest: MutableList<DbFileInfo>) {
        val files = dir.listFiles() ?: return
        for (file in files) {
            if (file.isFile && file.name.lowercase().endsWith(POI_DB_SUFFIX)) {
                dest.add(DbFileInfo(file.absolutePath))
            } else if (file.isDirectory && depth < 5) {
                // as deep as the map scan goes
                collect(file, depth + 1, dest)
            }
        }
    }
}

/** A spinner row of [DbManager.toSpinnerItems] that stands for no file: a separator. */
val ListItemParams.isSeparator: Boolean
    get() = value !is DbFileInfo
