package o

import android.os.Environment
import app.FileItem
import java.io.File

/**
 * The app's root folder in the settings, and the folders it may take on the device's storages.
 */
object RootDirs {

    /** Key of the root folder in the app's settings (read at start by o.AppInfo.ensureRootDir). */
    const val KEY_ROOT_DIR = "KEY_S_ROOT_DIR"

    /** Name of the root folder on each storage. */
    private const val ROOT_NAME = "Locus"

    /**
     * Sets [dir] as the app's root folder (made if missing) and stores it in the settings.
     * @return false when the folder can't be made or written to
     */
    fun setRootDir(dir: File): Boolean {
        if (!dir.isDirectory && !dir.mkdirs()) {
            return false
        }
        if (!dir.canWrite()) {
            return false
        }
        o.AppInfo.rootDir = dir.absolutePath
        AppSettings.put(KEY_ROOT_DIR, dir.absolutePath)
        // the root's holder AppPaths takes it now
        o.AppInfo.getRootDir()
        return true
    }

    /**
     * The current root folder first, then the root folder each other storage may hold: the app's
     * folders on the external storages, the primary shared storage and the internal memory.
     */
    fun scanRoots(): List<FileItem> {
        val ctx = AppContext.get()
        val current = o.AppInfo.getRootDir()
        val bases = ArrayList<File>()
        ctx.getExternalFilesDirs(null).filterNotNullTo(bases)
        bases.add(Environment.getExternalStorageDirectory())
        bases.add(ctx.filesDir)

        val roots = arrayListOf(FileItem(current))
        for (base in bases) {
            val dir = File(base, ROOT_NAME)
            if (dir.absolutePath == current.absolutePath || dir.isFile
                    || roots.any { it.path() == dir.absolutePath }) {
                continue
            }
            roots.add(FileItem(dir))
        }
        return roots
    }
}

/** Prepares the move of the root folder (o.DirectoryMover.moveRootDir moves it). */
object RootMoveHelper {

    /** Makes the folder the root is moved into. */
    fun prepareTarget(dstRoot: FileItem) {
        dstRoot.file.mkdirs()
    }
}

/** Maps the user keeps outside the root folder (settings KEY_S_MISC_DIRS_MAPS, KEY_S_MISC_FILES_MAPS). */
object ExternalMaps {

    /** Whether any folder or file of maps outside the root is set. */
    fun hasPaths(): Boolean = MapFolderManager.hasFolders()
}

/** The folders of the app that the user may set outside the root folder (custom folders). */
object AppHolder {

    /** The folder that the folder setting (o.PrefsRegistry's) of [key] sets. */
    class CustomDir(val key: String) {

        private val pref: PrefSetDirectory
            get() = listOf(PrefsRegistry.dirMapsVector, PrefsRegistry.dirSrtm, PrefsRegistry.dirMapItems).first { it.key() == key }

        /** Whether the folder is the default one in the root. */
        fun isDefault(): Boolean = pref.isDefault

        /** The folder. */
        fun getDir(): File = FolderPaths.dirOf(pref)

        /** Back to the default folder in the root. */
        fun reset() = pref.reset()
    }

    fun customMapsDir(): CustomDir = CustomDir("KEY_S_DEFAULT_FOLDER_MAPS_VECTOR")

    fun customElevationDir(): CustomDir = CustomDir("KEY_S_DEFAULT_FOLDER_SRTM")

    /** This holder (the call form some callers use). */
    fun get(): AppHolder = this

    /** The storage of the elevation (HGT) files: the folder their areas are read from. */
    fun storage(): StorageFolder = StorageFolder(HgtFileArea.folder())
}

// -- the root folders as the move page reads them --

/** An existing folder. */
fun FileItem.isFolder(): Boolean = file.isDirectory

/** The folder can be written to (or made in a folder that can). */
fun FileItem.isWritable(): Boolean = existingPart(file)?.canWrite() == true

/** The folder lies in the app's own folders, which need no permission of the storage. */
fun FileItem.isSpecial(): Boolean {
    val ctx = AppContext.get()
    val own = ArrayList<File>()
    ctx.getExternalFilesDirs(null).filterNotNullTo(own)
    own.add(ctx.filesDir)
    return own.any { file.absolutePath.startsWith(it.absolutePath) }
}

/** The folder lies on the primary storage. */
fun FileItem.isPrimary(): Boolean {
    val primary = Environment.getExternalStorageDirectory().absolutePath
    val primaryApp = AppContext.get().getExternalFilesDir(null)?.absolutePath
    return file.absolutePath.startsWith(primary) || (primaryApp != null && file.absolutePath.startsWith(primaryApp))
}

/** Free space of the storage the folder lies on. */
fun FileItem.availableSpace(): Long = existingPart(file)?.usableSpace ?: 0L

/** Size of all files in the folder. */
fun FileItem.sizeInBytes(): Long = file.walkTopDown().filter { it.isFile }.sumOf { it.length() }

/** Size of the largest file in the folder. */
fun FileItem.maxSize(): Long = file.walkTopDown().filter { it.isFile }.maxOfOrNull { it.length() } ?: 0L

fun FileItem.getName(): String = name()

fun FileItem.getFile(): File = file

// the folder itself or its nearest existing parent
private fun existingPart(file: File): File? {
    var f: File? = file
    while (f != null && !f.exists()) {
        f = f.parentFile
    }
    return f
}

/** Parts of a text between [separator]s, the blank ones left out. */
fun String.parseElements(separator: String): List<String> = split(separator).map { it.trim() }.filter { it.isNotEmpty() }
