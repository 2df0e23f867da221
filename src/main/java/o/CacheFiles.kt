package o

import java.io.File

/**
 * Files of the app's cache folder that keep what was loaded from the web.
 */
object CacheFiles {

    /** The file keeping the image loaded from [source] (named by its hash), null for a blank one. */
    fun forSource(source: String?): File? {
        if (source.isNullOrBlank()) return null
        return File(File(AppContext.get().cacheDir, "images"), sha1(source))
    }
}
