package o

import java.io.File

/**
 * Files handed over by other apps, copied into a work folder of the app (see
 * [FileResolver.getFiles]).
 */
object ContentFiles {

    val instance: ContentFiles
        get() = this

    /**
     * Copy of [file] in [dir] under its own name; the copy replaces a file of that name.
     */
    fun copyToDir(file: File, dir: File): File {
        val target = File(dir, file.name)
        FileUtils2.copyFile(file, target)
        return target
    }
}
