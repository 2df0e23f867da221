package o

import app.Logger4

/**
 * Content of the app's own files (assets) as bytes.
 */
object FileLoader {

    /**
     * Bytes of the asset at [path]; an empty array when it is missing or can't be read.
     */
    @JvmStatic
    fun loadBytes(path: String): ByteArray {
        return try {
            AppContext.get().assets.open(path).use { it.readBytes() }
        } catch (e: Exception) {
            Logger4.w(e, "FileLoader", "loadBytes($path)")
            ByteArray(0)
        }
    }
}
