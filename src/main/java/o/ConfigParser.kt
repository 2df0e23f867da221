package o

import java.io.File

/**
 * Reads the text of a configuration file.
 */
object ConfigParser {

    /** The text of [file] as UTF-8; null when the file is missing or can't be read. */
    fun readRaw(file: File): String? = FileUtils2.readBytes(file)?.toString(Charsets.UTF_8)

    /** The text of [file] to parse; null when the file is missing or can't be read. */
    fun readFile(file: File): String? = readRaw(file)
}
