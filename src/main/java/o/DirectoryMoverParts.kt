package o

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.Settings
import androidx.core.app.ActivityCompat
import androidx.lifecycle.ViewModel
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList

/*
 * What o.DirectoryMover (the move of the root folder and of the custom folders) and
 * o.PrefSetDirectory (a folder setting) call that no file of the first commit holds: written from
 * their calls, only the members they call.
 */

/** A folder a move reads from or writes to. */
class DirRef(val file: File) {

    val name: String
        get() = file.name

    val isDirectory: Boolean
        get() = file.isDirectory

    fun exists(): Boolean = file.exists()

    override fun toString(): String = file.absolutePath
}

/** Receives the course of a folder move: its status, each folder, its failure. */
interface ResultReporter {

    /** Text of the step running now. */
    fun setStatus(status: CharSequence)

    /** The move of [dir] (a target folder) starts. */
    fun onDirectoryStart(dir: DirRef)

    /** [dir] (a target folder) is done. */
    fun onProgress(dir: DirRef)

    /** Work done so far, in percent. */
    fun current(): Int

    /** The move failed with [error]. */
    fun fail(error: ErrorResult)
}

/** A running task's text and its progress in percent. */
class ProgressText(val text: CharSequence) {

    @Volatile
    var progress: Int = 0
        private set

    fun update(progress: Int) {
        this.progress = progress
    }
}

/** The tasks running now (as [ProgressText]s). */
object ActiveTasks {

    private val tasks = CopyOnWriteArrayList<ProgressText>()

    fun begin(task: ProgressText) {
        tasks.add(task)
    }

    fun end(task: ProgressText) {
        tasks.remove(task)
    }
}

/** The text of the progress shown for a running task. */
object ProgressHelper {

    @Volatile
    var text: CharSequence = ""
        private set

    fun get(): ProgressHelper = this

    fun show(text: CharSequence) {
        this.text = text
    }
}

/** Folder operations of a move. */
object FileOps {

    /**
     * Copies the files of [source] into [target], folder by folder (the sub folders before the
     * folder holding them); [callback] is asked before each folder and told after it.
     * @return false when the callback stopped it
     */
    fun moveDirectory(source: DirRef, target: DirRef, callback: PackFlag.TransferCallback<DirRef>): Boolean {
        if (!callback.onCheck(source, target)) {
            return false
        }
        target.file.mkdirs()
        val children = source.file.listFiles() ?: emptyArray()
        for (child in children) {
            if (child.isDirectory && !moveDirectory(DirRef(child), DirRef(File(target.file, child.name)), callback)) {
                return false
            }
        }
        for (child in children) {
            if (child.isFile) {
                val to = File(target.file, child.name)
                child.copyTo(to, overwrite = true)
                to.setLastModified(child.lastModified())
            }
        }
        callback.onMove(source, target)
        return true
    }

    /** Deletes [dir] and what it holds. */
    fun deleteDirectory(dir: DirRef) {
        dir.file.deleteRecursively()
    }

    /** Deletes [dir] and what it holds; true when it is gone. */
    fun tryDelete(dir: DirRef): Boolean = dir.file.deleteRecursively() || !dir.file.exists()
}

/** The content categories of the app's packs (their sources), each on or off. */
object PackFlag {

    fun setCategoryEnabled(category: RouteContact.Category, enabled: Boolean) {
        category.enabled = enabled
    }

    /** Asked before each folder of a transfer ([onCheck]: false stops it), told after it ([onMove]). */
    abstract class TransferCallback<T> {

        abstract fun onCheck(srDirectory: T, trDirectory: T): Boolean

        abstract fun onMove(srDirectory: T, trDirectory: T)
    }
}

/** The sources of content the app reads, by type. */
object RouteContact {

    enum class Type { GEOTAGGED_PHOTOS, HTTP, IMAGES_DEPRECATED, IMAGES_INT }

    /** One source: whether it is on. */
    class Category(val type: Type) {
        @Volatile
        var enabled: Boolean = true
    }

    private val categories = HashMap<Type, Category>()

    @Synchronized
    fun get(type: Type): Category = categories.getOrPut(type) { Category(type) }

    /** Forgets the sources (all are on again). */
    @Synchronized
    fun clearAll() {
        categories.clear()
    }
}

/** Access to the device's shared storage. */
object StoragePermissions {

    /** Asks for access to the whole storage (request code [requestCode]). */
    fun request(activity: Activity, requestCode: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            activity.startActivityForResult(Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                    Uri.parse("package:" + activity.packageName)), requestCode)
        } else {
            ActivityCompat.requestPermissions(activity,
                    arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), requestCode)
        }
    }

    /** Asks the system's folder picker for access to the folder [path]. */
    fun requestFor(activity: Activity, requestCode: Int, path: String) {
        activity.startActivityForResult(Intent(Intent.ACTION_OPEN_DOCUMENT_TREE)
                .putExtra("android.provider.extra.INITIAL_URI", Uri.fromFile(File(path))), requestCode)
    }

    /** Whether the folder [path] can be read and written. */
    fun hasAccess(activity: Activity, requestCode: Int, path: String): Boolean {
        val dir = File(path)
        return dir.canRead() && dir.canWrite()
    }
}

/** A view model whose work stops once it is cleared ([isStopped]). */
abstract class SafetyViewModel : ViewModel() {

    @Volatile
    var isStopped: Boolean = false
        private set

    override fun onCleared() {
        isStopped = true
        super.onCleared()
    }
}

/** A folder of a folder setting ([PrefSetDirectory]). */
class StorageDirectory(private val file: File?) {

    fun isValid(): Boolean = file != null && file.isDirectory

    fun path(): String? = file?.absolutePath

    override fun toString(): String = "StorageDirectory [${path()}]"
}

/** Finds the folders of folder settings. */
object DirectoryResolver {

    /** The folder [pref] names (its default folder in the root when none is set), made if missing. */
    fun create(context: Context, pref: PrefSetDirectory): StorageDirectory {
        val value = pref.resolveValue()
        val dir = if (value.isBlank()) pref.directoryDefault else File(value)
        dir.mkdirs()
        return StorageDirectory(dir)
    }

    /** The sub folder [name] of [dir], null when it is no folder. */
    fun find(dir: StorageDirectory, name: String): StorageDirectory? {
        val path = dir.path() ?: return null
        val sub = File(path, name)
        return if (sub.isDirectory) StorageDirectory(sub) else null
    }

    fun canWrite(pref: PrefSetDirectory): Boolean = pref.directory.path()?.let { File(it).canWrite() } == true

    /** Name of the default folder of the setting [key] in the root. */
    fun getDirectoryName(key: String): String = FolderPaths.defaultOf(key).trimEnd('/')
}

/** The folders of the folder settings that are kept (persist). */
object DirectoryRegistry {

    private val dirs = CopyOnWriteArrayList<StorageDirectory>()

    fun register(dir: StorageDirectory) {
        dirs.add(dir)
    }
}

/** Host of a settings screen's layout (PrefSetDirectory.addToLayoutPrivate). */
interface PrefLayoutHost

/** The value of a setting as its summary shows it. */
object PrefValueFormatter {

    fun format(enabled: Boolean, value: String, suffix: String): CharSequence =
            if (enabled) value + suffix else TextStyles.apply(value + suffix, 0, android.graphics.Color.GRAY)
}

/** Saves a folder setting: [target], or its default folder when null. */
object DirectorySetStore {

    fun save(setType: PrefSetDirectory, target: DirRef?) {
        setType.reset()
        if (target != null) {
            setType.setValue(target.file.absolutePath)
        }
    }
}

/** The key of this setting. */
fun StoredPreference<*>.key(): String = key

/** The folder of this setting now. */
fun PrefSetDirectory.source(): DirRef = DirRef(File(directory.path() ?: directoryDefault.absolutePath))

/** The default folder of this setting, in the root. */
fun PrefSetDirectory.defaultPath(): File = directoryDefault

/** A text of the app's resources ([args] fill its placeholders). */
fun Strings.text(resId: Int, vararg args: Any?): String = ResourceUtils.getString(resId, *args)

/** The installed package [packageName], null if none. */
fun IntentResolver.resolve(context: Context, packageName: String): PackageInfo? = try {
    context.packageManager.getPackageInfo(packageName, 0)
} catch (e: PackageManager.NameNotFoundException) {
    null
}

/** The data folder of the package [info] on the shared storage, null if it has none. */
fun PointLoader.find(context: Context, info: PackageInfo): FileEntry? {
    val dir = File(Environment.getExternalStorageDirectory(), "Android/data/" + info.packageName + "/files")
    return if (dir.isDirectory) FileEntry(dir) else null
}
