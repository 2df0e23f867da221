package app

import java.io.File

/** A file as a page tests it: whether it exists and can be read. */
class FileHandle(private val file: File) {

    val exists: Boolean
        get() = file.exists()

    val canRead: Boolean
        get() = file.canRead()
}
