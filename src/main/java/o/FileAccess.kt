package o

import java.io.File

/** Files opened for reading. */
object FileAccess {

    /** [file] when it can be read, `null` otherwise. */
    fun open(file: File): File? = file.takeIf { it.isFile && it.canRead() }
}
