package o

import java.io.File

/**
 * MD5 hashes (hex text) of files and texts, made by [HashUtils2].
 */
object HashUtils {

    /** Hash of the content of [file], null if it can't be read. */
    @JvmStatic
    fun hash(file: File): String? = HashUtils2.digestFile("MD5", file)

    /** Hash of [text] (UTF-8). */
    @JvmStatic
    fun hash(text: String): String = HashUtils2.digest("MD5", text.toByteArray())
}
