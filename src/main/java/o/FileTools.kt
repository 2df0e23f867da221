package o

import java.io.File

/**
 * Helpers for files and directories.
 */
object FileTools {

    /**
     * Files of directory [dir] accepted by [filter], without the "." and ".." entries; empty if
     * the directory can't be listed.
     */
    @JvmStatic
    fun notDots(dir: File, filter: (File) -> Boolean): List<File> {
        val files = dir.listFiles() ?: return emptyList()
        return files.filter { it.name != "." && it.name != ".." && filter(it) }
    }
}
