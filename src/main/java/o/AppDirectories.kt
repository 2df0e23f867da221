package o

import java.io.File

/**
 * Folders of the data the app installs from its own assets.
 */
object AppDirectories {

    /** Kinds of preloaded data, each with its folder of the app's folders ([AppDirs]). */
    enum class PreloadData(val dir: AppDirs.CacheDir) {
        VARIOUS(AppDirs.CacheDir.VARIOUS)
    }

    /** Folder of the [data] kind (created when missing). */
    @JvmStatic
    fun getDirectory(data: PreloadData): File = AppDirs.getDirCache(data.dir)

    /** Folders of the app's own data, as the CRS database names them. */
    enum class DirType(val data: PreloadData) {
        VARIOUS(PreloadData.VARIOUS)
    }

    /** Folder of [type] (as [getDirectory]). */
    fun getDir(type: DirType): File = getDirectory(type.data)

    /** Folders of the import: downloads, temporary files and extracted archives. */
    enum class Type(val dir: AppDirs.CacheDir) { DOWNLOAD_01(AppDirs.CacheDir.DOWNLOAD_01), TEMP(AppDirs.CacheDir.TEMP), IMPORT(AppDirs.CacheDir.IMPORT) }

    /** Folder of [type] (created when missing). */
    fun getDirectory(type: Type): File = AppDirs.getDirCache(type.dir)
}
