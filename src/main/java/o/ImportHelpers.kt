package o

import android.app.AlertDialog
import android.content.Context
import android.net.Uri
import common.FileTypes
import java.io.File

/*
 * Helpers of the import engine ([MapImporter]): files behind URIs, the file checks it asks, the
 * map files it installs and its question dialog.
 */

/** Local file behind a file: URI (or a plain path), null for any other URI. */
object FileUriResolver {
    fun resolve(uri: Uri): File? {
        val path = when (uri.scheme) {
            null -> uri.path
            "file" -> uri.path
            else -> null
        } ?: return null
        val file = File(path)
        return if (file.isFile) file else null
    }
}

/** File that a content: URI's provider exposes by its path (column "_data"), if readable. */
object UriFileHelper {
    fun getFile(context: Context, uri: Uri, mimeType: String?): File? {
        context.contentResolver.query(uri, arrayOf("_data"), null, null, null)?.use { c ->
            if (c.moveToFirst()) {
                val index = c.getColumnIndex("_data")
                val path = if (index >= 0) c.getString(index) else null
                if (path != null && File(path).canRead()) return File(path)
            }
        }
        return null
    }
}

/**
 * Vector maps and tile maps given to the import: shown in the maps import dialog
 * ([MapsImportDialog]), whose Import copies them into their maps folder.
 */
object MapFileImporter {

    fun getSupportedExtensions(): Array<String> =
        RouteFileMatcher.getMapExtensions() + RouteFileMatcher.getMapDataExtensions()

    fun importFiles(context: BaseActivity, importSource: ImportSource, companions: Array<ImportSource>) {
        MapsImportDialog.show(context, importSource, companions)
    }
}

/** A dialog with a question (or a message) and its buttons, set up by [setup] before it shows. */
class QuickDialog(private val context: Context, private val type: Type, private val setup: (QuickDialog) -> Unit) {

    enum class Type { INFO, QUESTION }

    private var message: CharSequence = ""
    private var positive: Pair<Int, (QuickDialog, Int, Any?) -> Unit>? = null

    fun setMessage(message: CharSequence) { this.message = message }

    fun setPositiveButton(textRes: Int, action: (QuickDialog, Int, Any?) -> Unit) {
        positive = textRes to action
    }

    fun show() {
        setup(this)
        val builder = AlertDialog.Builder(context).setMessage(message)
        positive?.let { (res, action) -> builder.setPositiveButton(res) { _, which -> action(this, which, null) } }
        if (type == Type.QUESTION) builder.setNegativeButton(android.R.string.cancel, null)
        builder.show()
    }
}

/** Texts of the app's resources. */
object ResStrings {
    fun get(resId: Int): String = ResourceUtils.getString(resId)
    fun format(resId: Int, vararg args: Any?): String = ResourceUtils.getString(resId).format(*args)
}

/** A folder files are copied into. */
class FileTargets private constructor(val dir: File) {
    companion object {
        fun of(dir: File): FileTargets = FileTargets(dir)
    }
}

/** Copies an import's source file into a target folder. */
interface FileCopier {
    fun copy(target: FileTargets, source: ImportSource): File?
}

/** [FileCopier] of local files, keeping the file's name. */
class LocalFileCopier : FileCopier {
    override fun copy(target: FileTargets, source: ImportSource): File? {
        val from = File(source.getMediaPath() ?: return null)
        if (!from.isFile) return null
        val to = File(target.dir, from.name)
        FileUtils2.ensureParentDirs(to)
        if (from.canonicalFile != to.canonicalFile) from.copyTo(to, true)
        return to
    }
}

fun Toasts.showProblem() = ErrorLogger.showProblem()

fun Toasts.showRes(resId: Int, duration: ErrorLogger.Duration) = ErrorLogger.show(resId, duration)

fun Toasts.showText(text: CharSequence, duration: ErrorLogger.Duration) = ErrorLogger.show(text, duration)

/** A http(s) or ftp address. */
fun DoubleChecks.isWebUrl(text: String?): Boolean =
    text != null && Regex("^(https?|ftp)://.+", RegexOption.IGNORE_CASE).matches(text.trim())

/** Last part of an address' path: "https://x/a/map.zip?y=1" is "map.zip?y=1". */
fun FileUtils2.fileNameFromUrl(url: String): String = url.substringBefore('#').trimEnd('/').substringAfterLast('/')

/** Makes [file]'s folder and removes a file of that name. */
fun FileUtils2.prepareTargetFile(file: File) {
    ensureParentDirs(file)
    if (file.exists()) deleteQuietly(file)
}

/** Same as [prepareTargetFile] for a temporary file, removed when the app ends. */
fun FileUtils2.prepareTempFile(file: File) {
    prepareTargetFile(file)
    file.deleteOnExit()
}

/** Folder of the file [path]. */
fun FileUtils2.getDirectory(path: String): File? = File(path).parentFile

/** Name of the file [path] without its folder and ending. */
fun FileUtils2.getNameWithoutExtension(path: String): String = getBaseName(path)

/** Endings of map theme files. */
fun FileExtensionSets.getThemeExtensions(): Array<String> = arrayOf("xml", "zip")

fun FileExtensionSets.hasExtension(file: String?, extensions: Array<String>?): Boolean =
    file != null && hasExtension(file, extensions)

/** A render theme: an XML file with a <rendertheme> root, or a ZIP holding one. */
fun LocalThemeManager.isThemeFile(source: ImportSource): Boolean {
    val file = File(source.getMediaPath() ?: return false)
    if (!file.isFile) return false
    if (file.extension.equals("xml", true)) {
        return file.bufferedReader().use { it.readText().take(2048) }.contains("<rendertheme")
    }
    val entries = com.dradenia.android.library.core.utils.io.zip.UtilsZip.getEntryNames(file)
    return entries.any { it.endsWith(".xml", true) }
        && entries.none { it.endsWith(".gpx", true) || it.endsWith(".kml", true) }
}

/** Folder of the map themes, null when none is set. */
fun LocalThemeManager.getThemesDirectory(): File? = getThemeLocation()?.file

/** Runs [block] on a worker thread. */
fun BackgroundTasks.launch(block: () -> Unit) = execute(Runnable(block))

/** A vector map or tile map file, by its ending. */
fun FileTypes.isMapFile(path: String): Boolean =
    FileExtensionSets.hasExtension(path.substringBefore('?'), MapFileImporter.getSupportedExtensions())

/** A ZIP archive, by its ending. */
fun FileTypes.isZipUri(uri: Uri): Boolean = (uri.path ?: uri.toString()).endsWith(".zip", true)

/** A content: URI. */
fun FileTypes.isContentUri(uri: Uri): Boolean = uri.scheme == "content"

/** A file to download from [url] into [getPath], then handled by its action ("importData", "displayData"). */
class DownloadRequest(val url: String) {
    private var path: String = ""
    private var action: String = ""

    fun setPath(path: String) { this.path = path }
    fun getPath(): String = path
    fun setAction(action: String) { this.action = action }
    fun getAction(): String = action
}

/** A [DownloadRequest] written as text (JSON) for the task that runs it. */
object TaskSerializer {
    fun serialize(request: DownloadRequest): String? = try {
        org.json.JSONObject()
            .put("url", request.url)
            .put("path", request.getPath())
            .put("action", request.getAction())
            .toString()
    } catch (e: Exception) {
        null
    }
}

/** The task of a serialized [DownloadRequest]: downloads its file, then imports or shows it. */
object TaskFactory {

    fun createTask(serialized: String): DownloadImportTask {
        val json = org.json.JSONObject(serialized)
        val request = DownloadRequest(json.getString("url"))
        request.setPath(json.getString("path"))
        request.setAction(json.optString("action"))
        return DownloadImportTask(request)
    }
}

/** Downloads [request]'s file; once it arrives it is imported ("importData") or shown ("displayData"). */
class DownloadImportTask(val request: DownloadRequest) : Runnable {

    override fun run() {
        val file = File(request.getPath())
        try {
            val connection = java.net.URL(request.url).openConnection()
            connection.getInputStream().use { input -> file.outputStream().use { input.copyTo(it) } }
        } catch (e: Exception) {
            app.Logger4.w("DownloadImportTask", "run(${request.url})", e)
            ImportTimer.post { Toasts.showProblem() }
            return
        }
        ImportTimer.post {
            val activity = AppContext.getMainActivity() as? BaseActivity
            if (request.getAction() == "displayData") {
                MapImporter.importWithParams(file.absolutePath, ImportContent.DisplayType.SIMPLE, true, true,
                    ImportContent.CenterAction.VIEW_AND_CENTER)
            } else if (activity != null) {
                MapImporter.importFiles(activity, "", listOf(file))
            }
        }
    }

    override fun toString(): String = request.url
}

/** Runs [task] on a worker thread; [showNotification] tells the user what is downloaded. */
fun BackgroundTasks.enqueue(task: Runnable, showNotification: Boolean) {
    if (showNotification) Toasts.show(task.toString())
    execute(task)
}
