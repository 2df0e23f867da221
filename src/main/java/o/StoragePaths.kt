package o

import java.io.File

/**
 * True when this path holds [part] (a piece of a path such as "/android/data/"), whatever the
 * case of its letters.
 */
internal fun String.containsPath(part: String): Boolean = contains(part, ignoreCase = true)

/**
 * [files] without repeats: a file whose canonical path (or, if that can't be read, absolute path)
 * came before is left out; the order is kept.
 */
fun FileUtils2.uniqueFiles(files: List<File>): MutableList<File> {
    val seen = HashSet<String>()
    val result = ArrayList<File>()
    for (file in files) {
        val path = try {
            file.canonicalPath
        } catch (e: Exception) {
            file.absolutePath
        }
        if (seen.add(path)) {
            result.add(file)
        }
    }
    return result
}
