package o

import java.io.File

/** A file on the device's storage, given by its path; [isTaken] marks a photo just taken by the camera. */
class LocalFile(private val path: String) {

    var isTaken: Boolean = false

    fun file(): File = File(path)

    fun path(): String = path

    fun exists(): Boolean = file().exists()
}

object LocalFiles {
    fun exists(file: LocalFile): Boolean = file.exists()
}
