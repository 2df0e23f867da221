package o

import java.io.File

/**
 * MD5 hashes (hex text) of files and texts, made by [DigestUtils].
 */
object HashUtils {

    /** Hash of the content of [file], null if it can't be read. */
    @JvmStatic
    fun hash(file: File): String? = DigestUtils.digestFile("MD5", file)

    /** Hash of [text] (UTF-8). */
    @JvmStatic
    fun hash(text: String): String = DigestUtils.digest("MD5", text.toByteArray())
}
