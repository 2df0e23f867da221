package app

import android.content.Context
import android.media.MediaScannerConnection
import android.os.StatFs
import java.io.File
import o.FileUtils2

object StorageUtils {

    /** Cache directory of the application in its internal storage. */
    fun getInternalCacheDir(context: Context): File = context.cacheDir

    fun getSizeAvailable(directory: File): Long {
        return try {
            // -1 means unreadable or failed, which is distinct from a real 0 bytes free.
            if (FileUtils2.canRead(directory)) {
                val stats = StatFs(directory.absolutePath)
                // A negative size is reported as unlimited
                (stats.availableBlocksLong * stats.blockSizeLong).takeIf {
                    it >= 0
                } ?: Long.MAX_VALUE
            } else {
                -1
            }
        } catch (exception: Exception) {
            Logger4.e(exception, "getSizeAvailable($directory)")
            -1
        }
    }

    fun scanFiles(context: Context, paths: Array<String>) {
        // No callback is passed, so callers never learn when the scan finishes.
        MediaScannerConnection.scanFile(context, paths, null, null)
    }

    /**
     * The app's folders on every storage of the device that holds one (external files folders),
     * the working folder among them.
     */
    fun folders(): MutableList<File> =
        o.AppContext.get().getExternalFilesDirs(null).filterNotNull().filter { it.exists() }.toMutableList()

    /** Storage of the app's root folder. */
    val appStorage = AppStorage

    object AppStorage {
        /** The root folder lies in the app's own storage, so only the app's folder can be browsed. */
        fun isAppDirOnly(): Boolean = !StoragePermission.isRequired()
    }
}
