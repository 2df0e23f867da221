package o

import java.io.File
import java.io.InputStream

/** Files bundled in the app's assets. */
object AssetResolver {

    /** Opens the asset at [path] (relative to the assets folder, e.g. "various/x.cfg"). */
    fun resolve(path: String): InputStream = AppContext.get().assets.open(path)

    /** Assets as files, for callers that need a path ([Files.resolve]). */
    @JvmField
    val instance: Files = Files

    /** Assets copied into the app's cache folder. */
    object Files {

        /** File of the asset at [path]: copied into the cache folder on first use. */
        fun resolve(path: String): File {
            val name = path.trimStart('/')
            val file = File(AppContext.get().cacheDir, "assets/$name")
            if (!file.exists()) {
                file.parentFile?.mkdirs()
                AssetResolver.resolve(name).use { input -> file.outputStream().use { input.copyTo(it) } }
            }
            return file
        }
    }
}
