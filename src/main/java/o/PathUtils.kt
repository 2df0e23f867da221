package o

/**
 * Checks of file paths.
 */
object PathUtils {

    /** True if [path] can name a file: not empty and not only spaces. */
    @JvmStatic
    fun isValidPath(path: String?): Boolean = path != null && path.isNotBlank()

    /** True if [path] is the folder [parent] or lies inside it. */
    @JvmStatic
    fun contains(parent: String, path: String): Boolean {
        val p = java.io.File(parent).absoluteFile.normalize().path.trimEnd('/')
        val c = java.io.File(path).absoluteFile.normalize().path
        return c == p || c.startsWith("$p/")
    }

    /** [path] with "." and ".." steps and doubled separators resolved; "" for a blank path. */
    @JvmStatic
    fun normalize(path: String): String = if (path.isBlank()) "" else java.io.File(path.trim()).normalize().path
}
