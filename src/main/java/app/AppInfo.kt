package app

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import androidx.core.content.pm.PackageInfoCompat
import o.AppContext
import java.io.File

/**
 * Information about the installed application: its version, build type and root folder.
 */
object AppInfo {

    // package information of the application
    @Suppress("DEPRECATION")
    private fun packageInfo(): PackageInfo {
        val ctx = AppContext.context
        return ctx.packageManager.getPackageInfo(ctx.packageName, 0)
    }

    /**
     * Name of the application (its label), the prefix of the User-Agent.
     */
    @JvmStatic
    fun appName(): String {
        val ctx = AppContext.context
        return ctx.applicationInfo.loadLabel(ctx.packageManager).toString()
    }

    /**
     * Name of the installed version.
     */
    @JvmStatic
    fun versionName(): String = packageInfo().versionName ?: ""

    /** Package name of the application. */
    fun packageName(): String = AppContext.context.packageName

    /**
     * Code of the installed version.
     */
    @JvmStatic
    fun versionCode(): Long = PackageInfoCompat.getLongVersionCode(packageInfo())

    /**
     * Type of the build: "debug" for a debuggable build, otherwise "release".
     */
    @JvmStatic
    fun buildType(): String =
            if (AppContext.context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0) "debug"
            else "release"

    /**
     * Absolute path of the root folder of the application, `null` until set.
     */
    @JvmField
    var rootDir: String? = null

    /** Root folder of the application's data, as a path ending with "/" (the folder is made). */
    val DIR_EXT: String
        get() = ensureRootDir(AppContext.context).absolutePath + "/"

    /** Same as [DIR_EXT]: the root folder, as a path ending with "/". */
    val root: String
        get() = DIR_EXT

    /**
     * Files in the folder [path] that pass [filter]; none when the folder is missing.
     */
    fun findFiles(path: String, filter: (java.io.File) -> Boolean): List<java.io.File> =
        o.FileUtils2.listFiles(java.io.File(path), filter).toList()

    /**
     * Ensure the root folder exists. When no root is set, the application's own external files
     * folder is used (the internal one when no external storage is available).
     *
     * @return root folder
     */
    @JvmStatic
    fun ensureRootDir(context: Context): File {
        if (rootDir.isNullOrBlank()) {
            // the root chosen in the file manager (o.RootDirs.setRootDir)
            rootDir = context.getSharedPreferences(context.packageName + "_preferences", Context.MODE_PRIVATE)
                .getString(o.RootDirs.KEY_ROOT_DIR, null)
        }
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

    /** Root folder of the application's data (it is made). */
    @JvmStatic
    fun getRootDir(): java.io.File = ensureRootDir(AppContext.context)
}
