package o

import java.io.File

/**
 * Default places of the application's folders: the default path (see [FolderPaths]) of the
 * folder set under a key, in the application's root folder.
 */
object ConfigPaths {

    /**
     * @return absolute default path of the folder of the setting [key], ending with "/"
     */
    @JvmStatic
    fun getPath(key: String): String {
        val path = File(MapPrefs.rootDir(), FolderPaths.defaultOf(key)).absolutePath
        return if (path.endsWith("/")) path else "$path/"
    }
}
