package o

import java.io.File

/**
 * The application's root folder on the device's storages (see [AppPaths]): the root folders that
 * the storages hold and the setting of the root folder chosen last.
 */
object StorageLocator {

    // the root folder chosen in the file manager (RootDirs.setRootDir, read by AppInfo.ensureRootDir),
    // stored as it stores it: without the trailing "/" of AppPaths' paths
    private val rootPref = object : StringSetting(RootDirs.KEY_ROOT_DIR, "") {
        override fun setValue(newValue: String): Boolean = super.setValue(newValue.trimEnd('/'))
    }

    /** Existing folders [name] in the [roots] of the storages. */
    fun findLocusDirs(name: String, roots: List<File>): List<File> =
        roots.map { File(it, name) }.filter { it.isDirectory }

    /** Setting of the root folder, its absolute path ("" when none was chosen). */
    fun getPrefs(): StringSetting = rootPref
}
