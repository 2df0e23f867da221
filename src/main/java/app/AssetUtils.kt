package app

import o.AppContext

/**
 * Reading of the files bundled in the application's assets.
 */
object AssetUtils {

    /**
     * Content of the asset [name] (a path inside the assets, such as "various/news.xml"); empty
     * when there is no such asset or it can't be read.
     */
    fun readBytes(name: String): ByteArray {
        return try {
            AppContext.get().assets.open(name).use { it.readBytes() }
        } catch (e: Exception) {
            Logger4.d("AssetUtils", "readBytes($name), not readable: $e")
            ByteArray(0)
        }
    }
}
