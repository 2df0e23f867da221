package app
import o.FileUtils

import java.io.Closeable
import java.io.File
import java.io.FileInputStream

/**
 * Simple method to get correct name of target object. It will always return short
 * name to avoid any printing or verbose logging restrictions.
 *
 * @param target
 * Target object.
 * @return correct name for target domain object
 */
fun simpleName(target: Any): String {
    var tag: String = target.javaClass.simpleName
    // Keeps at most 23 characters, so a 30-character class name becomes its first 23.
    if (tag.length > 23) {
        tag = tag.substring(0, 23)
    }
    return tag
}

/**
 * Read file data, at most [maxSize] bytes.
 *
 * @param file
 * File that should be loaded.
 * @param maxSize
 * Maximum number of bytes to read.
 * @return bytes from the start of the file
 */
fun readBytes(file: File, maxSize: Int): ByteArray {
    // A missing file throws rather than returning an empty array.
    if (!file.exists()) {
        throw IllegalArgumentException("Cannot load bytes for non-existing file")
    } else {
        val data: ByteArray
        val input: FileInputStream

        // read the whole file when it fits, else only its first maxSize bytes
        if (file.length() <= maxSize) {
            data = FileUtils.readFileBytes(file)
        } else {
            input = FileInputStream(file)
            data = ByteArray(maxSize)
            input.read(data)
            closeQuietly(input)
        }
        return data
    }
}

/**
 * Try to close this object in one safe block
 *
 * @param input
 * Closeable object that should be closed
 */
fun closeQuietly(input: Closeable) {
    try {
        input.close()
    } catch (e: Exception) {
        Logger4.w(e, "closeQuietly()")
    }
}

/**
 * The same as [closeQuietly], called on the object.
 */
@JvmName("closeQuietlyExt")
fun Closeable.closeQuietly() = closeQuietly(this)
