package o

import app.Logger4

/**
 * Reads files bundled in the app's assets.
 */
object ResourceLoader {

    /**
     * Content of the asset at [path], `null` if it can't be read.
     */
    fun read(path: String): ByteArray? {
        return try {
            AppContext.context.assets.open(path).use { it.readBytes() }
        } catch (e: Exception) {
            Logger4.e(e, "ResourceLoader", "read($path)")
            null
        }
    }

    /**
     * Content of the asset at [path], as [read].
     */
    fun readBytes(path: String): ByteArray? = read(path)
}
