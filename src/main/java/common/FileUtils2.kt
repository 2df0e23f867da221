package common

import java.io.File

/** Files of the device as the file browser's storage entries. */
object FileUtils2 {

    /** Entry of [file], below the device's root. */
    fun toEntry(file: File): StorageEntry? = StorageEntry.fromPath(file.absolutePath)
}
