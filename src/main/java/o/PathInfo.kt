package o

import android.net.Uri

/**
 * Path of a file given as a plain path or as a "file:" URI.
 */
class PathInfo(private val target: String) {

    /** The file system path. */
    fun getPath(): String {
        if (target.startsWith("file:", true)) {
            return Uri.parse(target).path ?: target.substring(5)
        }
        return target
    }

    override fun toString(): String = getPath()
}
