package o

/**
 * Checks of file paths.
 */
object PathUtils {

    /** True if [path] can name a file: not empty and not only spaces. */
    @JvmStatic
    fun isValidPath(path: String?): Boolean = path != null && path.isNotBlank()
}
