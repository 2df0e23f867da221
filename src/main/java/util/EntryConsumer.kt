package util

import java.io.IOException
import java.io.InputStream
import java.util.zip.ZipEntry

/**
 * Receives the entries of a zip archive one by one.
 */
fun interface EntryConsumer {

    /**
     * Handle [entry], whose content is read from [input]; an [IOException] stops the iteration.
     */
    @Throws(IOException::class)
    fun consume(input: InputStream, entry: ZipEntry)
}
