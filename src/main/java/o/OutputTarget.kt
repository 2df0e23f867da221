package o

import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream

/**
 * The file at [path] a writer ([XmlWriterBase]) writes to; its folder is made when missing.
 */
class OutputTarget(val path: String) {

    /** A new stream over the file (an existing file is replaced). */
    fun open(): OutputStream {
        val file = File(path)
        file.parentFile?.mkdirs()
        return FileOutputStream(file)
    }
}
