package o

/**
 * A file picked or downloaded for the app: where it is ([getTarget], a path or a file URI) and
 * its name as shown to the user.
 */
class DownloadEntry @JvmOverloads constructor(
        private val target: String,
        private val name: String = target.substringAfterLast('/')) {

    fun getTarget(): String = target

    fun getName(): String = name

    override fun toString(): String = "DownloadEntry($name, $target)"
}
