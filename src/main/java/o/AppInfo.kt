package o

import app.Logger4
import com.dradenia.android.library.core.R
import java.util.regex.Pattern

object AppInfo {

    /** Values kept for the start (re-assigned when the start screen is passed). */
    @JvmStatic var primaryValue: Long = 0L
    @JvmStatic var secondaryValue: Long = 0L

    /** Title of the application as the main screen's label shows it: its name ([appName]). */
    fun title(): String = appName()

    /** Name of the app (same as [appName]). */
    fun getName(): String = appName()

    /** Line under the title: the version ([versionName]). */
    fun subtitle(): String = versionName()

    /**
     * Application name from resources, "App" if it can't be read.
     */
    fun appName(): String {
        // Any failure reading the resource gives "App" instead of throwing.
        return try {
            val name: String = ResourceUtils.getString(R.string._app_name)
            name
        } catch (e: Exception) {
            val logger = LogCategory.default
            // Logs only when the configured level is at or below ERROR. The fallback value is
            // returned either way.
            if (logger.minPriority.priority <= LogLevel.ERROR.priority) {
                val tag = LogFormatter.format(logger, null)
                Logger4.e(e, tag, "appName")
            }
            "App"
        }
    }

    /**
     * Version code of the installed application, 0 on failure.
     */
    fun versionCode(): Int {
        // Stays 0 if the package lookup throws.
        var versionCode = 0
        try {
            val ctx = AppContext.context
            versionCode = ctx.packageManager.getPackageInfo(ctx.packageName, 0).versionCode
        } catch (e: Exception) {
            val logger = LogCategory.default
            if (logger.minPriority.priority <= LogLevel.ERROR.priority) {
                val tag = LogFormatter.format(logger, null)
                Logger4.e(e, tag, "versionCurrent")
            }
        }
        return versionCode
    }

    /**
     * Last stored version code.
     */
    var lastVersion: Int
        get() = (AppSettings.get("KEY_S_APPLICATION_VERSION_LAST", 0) as Number).toInt()
        set(version) = AppSettings.put("KEY_S_APPLICATION_VERSION_LAST", version)

    /**
     * Parses the optional number that follows major.minor.build in the version name.
     */
    fun versionNumber(): Int {
        val p = Pattern.compile("""(?>\d+\.\d+\.\d+)\.?(\d+)?""")
        val m = p.matcher(versionName())
        return when {
            !m.find() || m.groupCount() <= 0 -> 0
            else -> IntParser.parseInt(m.group(1), 0)
        }
    }

    /**
     * Last stored subversion.
     */
    var subversion: Int
        get() = (AppSettings.get("KEY_S_APPLICATION_SUBVERSION_LAST", 0) as Number).toInt()
        set(subversion) = AppSettings.put("KEY_S_APPLICATION_SUBVERSION_LAST", subversion)

    /**
     * Get application's version name, empty on failure.
     */
    fun versionName(): String {
        return try {
            val ctx = AppContext.context
            // A failure gives "", and then versionNumber and majorVersion both return 0.
            val versionName: String = ctx.packageManager.getPackageInfo(ctx.packageName, 0).versionName
            versionName
        } catch (e: Exception) {
            val logger = LogCategory.default
            if (logger.minPriority.priority <= LogLevel.ERROR.priority) {
                val tag = LogFormatter.format(logger, null)
                Logger4.e(e, tag, "versionName")
            }
            ""
        }
    }

    /**
     * Major version, the part of the version name before the first dot.
     */
    fun majorVersion(): Int {
        val versionName = versionName()
        val position = versionName.indexOf(".")
        // position > 0 requires a non-empty prefix, so "12.3.1" gives 12. No dot, a leading dot,
        // or an empty name gives 0.
        if (position > 0) {
            return IntParser.parseInt(versionName.substring(0, position))
        }
        return 0
    }

    /** The app's working (root) folder, `null` when there is none. */
    fun workingDirectory(): java.io.File? = AppStorage.rootDir()

    /** Version code of the last start ([lastVersion]). */
    fun lastVersionCode(): Int = lastVersion

    /** Version code of the installed application. */
    fun currentVersionCode(): Int = versionCode()

    /** Sub-version of the last start ([subversion]). */
    fun lastSubVersion(): Int = subversion

    /** Sub-version of the installed application. */
    fun currentSubVersion(): Int = versionNumber()

    /** Reports [code] of a state found at start (to the log). */
    fun reportCode(code: Int) {
        app.Logger4.w("AppInfo", "reportCode($code)")
    }

    /** Same as [appName]. */
    fun getAppName(): String = appName()

    /** Folder of the app's data, with a trailing separator. */
    @JvmStatic
    val rootPath: String
        get() = AppStorage.getRootDir().path + "/"

    /** Files in the folder [path] that [filter] accepts; none when it doesn't exist. */
    @JvmStatic
    fun listFiles(path: String, filter: java.io.FileFilter): java.util.Vector<java.io.File> =
        java.util.Vector((java.io.File(path).listFiles(filter) ?: emptyArray()).toList())

    /** Package name of the application. */
    fun packageName(): String = AppContext.context.packageName

    /**
     * Type of the build: "debug" for a debuggable build, otherwise "release".
     */
    @JvmStatic
    fun buildType(): String =
            if (AppContext.context.applicationInfo.flags and android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE != 0) "debug"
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
        FileUtils2.listFiles(java.io.File(path), filter).toList()

    /**
     * Ensure the root folder exists. When no root is set, the application's own external files
     * folder is used (the internal one when no external storage is available).
     *
     * @return root folder
     */
    @JvmStatic
    fun ensureRootDir(context: android.content.Context): java.io.File {
        if (rootDir.isNullOrBlank()) {
            // the root chosen in the file manager (RootDirs.setRootDir)
            rootDir = context.getSharedPreferences(context.packageName + "_preferences", android.content.Context.MODE_PRIVATE)
                .getString(RootDirs.KEY_ROOT_DIR, null)
        }
        if (rootDir.isNullOrBlank()) {
            val base = context.getExternalFilesDir(null) ?: context.filesDir
            rootDir = java.io.File(base, "Locus").absolutePath
        }
        val dir = java.io.File(rootDir!!)
        if (!dir.exists()) {
            dir.mkdirs()
        }
        // the root's holder AppPaths (its folders, the paths its readers take) follows each new root
        if (AppPaths.ROOT_DIR != dir.absolutePath + "/") {
            AppPaths.setRootDirectory(dir)
        }
        return dir
    }

    /** Root folder of the application's data (it is made). */
    @JvmStatic
    fun getRootDir(): java.io.File = ensureRootDir(AppContext.context)
}
