package app

import java.io.File

/**
 * Where a database lies: its file, and whether it can be opened now. [DatabaseFileInfo] reads it.
 */
interface DatabaseSource {
    val file: File

    fun isReady(): Boolean
}
