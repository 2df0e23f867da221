package o

/**
 * Where an export goes: [mode] 0 is a folder of the file system at [path] (the only mode the
 * uploader writes to).
 */
class ExportParams @JvmOverloads constructor(
    var mode: Int = MODE_DIR,
    var path: String = ""
) {

    /** Same as [path]. */
    val exportPath: String
        get() = path

    override fun toString(): String = "ExportParams[mode: $mode, path: $path]"

    companion object {

        /** [path] is a folder of the file system. */
        const val MODE_DIR = 0

    }
}
