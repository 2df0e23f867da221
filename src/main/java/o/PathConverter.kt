package o

import java.io.File

/**
 * Paths of the map folders and of map files, as the map files use them.
 */
object PathConverter {

    /** Path of the folder [folder] is set to, "" when it has none. */
    @JvmStatic
    fun toPath(folder: MapPrefs.FolderPref): String = folder.getDir().getPath() ?: ""

    /** A map file (or folder of a map) is valid while it is there and can be read. */
    @JvmStatic
    fun isValid(file: File): Boolean = file.exists() && file.canRead()
}
