package app

import android.content.Context
import java.io.File

/**
 * Information about the installed application: its root folder.
 */
object AppInfo {

    /**
     * Absolute path of the root folder of the application, `null` until set.
     */
    @JvmField
    var rootDir: String? = null

    /**
     * Ensure the root folder exists. When no root is set, the application's own external files
     * folder is used (the internal one when no external storage is available).
     *
     * @return root folder
     */
    @JvmStatic
    fun ensureRootDir(context: Context): File {
        if (rootDir.isNullOrBlank()) {
            val base = context.getExternalFilesDir(null) ?: context.filesDir
            rootDir = File(base, "Locus").absolutePath
        }
        val dir = File(rootDir!!)
        if (!dir.exists()) {
            dir.mkdirs()
        }
        return dir
    }
}
