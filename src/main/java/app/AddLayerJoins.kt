package app
import o.AppInfo

import android.app.Activity
import android.content.Intent
import android.net.Uri
import o.AppDirs
import o.BaseActivity
import o.ErrorLogger
import o.ErrorReporter
import o.FilePicker
import o.HostActivity
import o.LayerMapBasic
import o.LayersHost
import o.LicenseHolder
import o.MapFileBase
import o.MapLayer
import o.MapLayerLocal
import o.Project
import o.ProjectsManager
import o.ResourceUtils
import java.io.File
import com.dradenia.locus.gui.activities.fileBrowser.FileBrowser

/*
 * What the layers screen (AddLayerFragment) calls on the project and its manager, under the names
 * it uses, and the small helpers of its "add layer" menu.
 */

/** The projects manager. */
fun ProjectsManager.Companion.instance(): ProjectsManager = getInstance()

/** Project with the given ID, null if there is none. */
fun ProjectsManager.get(id: Long): Project? = findById(id)

/** A new project, with a default name (GUESS: the name of a project made without asking). */
fun ProjectsManager.create(): Project? =
        createProject(null, ResourceUtils.getString(com.dradenia.locus.core.gis.R.string.new_project_layer), "", 0)

/** Whether the project is fully usable or may only be exported (its [Project.Mode]). */
val Project.type: Project.Mode
    get() = if (permission == Project.Permission.EXPORT) Project.Mode.EXPORT else Project.Mode.FULL

/** New layers may be made in a project of this mode. */
fun Project.Mode.isAvailable(): Boolean = this == Project.Mode.FULL

/** Files may be imported as layers into a project of this mode. */
fun Project.Mode.isImportAllowed(): Boolean = this == Project.Mode.FULL

/** Adds the map layer picked in [data] (the map picker's result) to the project. */
fun Project.createMapLayer(host: HostActivity, data: Intent?): LayerMapBasic? =
        if (data == null) null else addLayerFromFile(host, data)

/** Adds the picked data files as layers of the project. */
fun Project.importLayers(host: HostActivity, result: FilePicker.Result) = addLayerFileData(host, result)

/** The map layer of a project's map layer. */
fun LayerMapBasic.layer(): MapLayer? = getMapSource()

/** What a map layer shows from: the layer itself (a local map layer shows a map file). */
fun MapLayer.source(): MapLayer = this

/** The layer that draws the map file ([map]). */
fun MapLayerLocal.provider(): MapLayerLocal = this

/** The map file the layer draws. */
fun MapLayerLocal.map(): MapFileBase? = mapFile

/** The text resource [resId], or its boolean / formatted form. */
object AppRes {
    fun getString(resId: Int): String = ResourceUtils.getString(resId)

    fun getBoolean(resId: Int): Boolean = ResourceUtils.getBoolean(resId)

    fun formatString(resId: Int, vararg args: Any?): String = ResourceUtils.getString(resId, *args)
}

/** Folders of the app's data. */
object AppContext3 {

    fun get(): AppContext3 = this

    /** Root folder of the app's data. */
    fun dataDir(): File = File(AppInfo.rootDir ?: "")

    /** The activity on screen now. */
    fun activity(): o.AppActivity? = o.ActivityProvider.current()
}

/** Folders of passing data. */
object AppDirectories {

    enum class Type(val dir: AppDirs.CacheDir) {
        TEMP(AppDirs.CacheDir.TEMP)
    }

    fun get(type: Type): File = AppDirs.getDirCache(type.dir)

    /** Folders of the app's own files, each one of the app's folders ([AppDirs]). */
    enum class Keys(val dir: AppDirs.CacheDir) {
        IMAGES_INT(AppDirs.CacheDir.IMAGES_INT)
    }

    /** Folder of [key] (created when missing). */
    fun getFile(key: Keys): File = AppDirs.getDirCache(key.dir)
}

/**
 * A picked file, by its source (a file path or a file:// or content:// uri).
 */
class FileSource(private val source: String) {

    private val file: File? = run {
        val uri = Uri.parse(source)
        when (uri.scheme) {
            null -> File(source)
            "file" -> uri.path?.let { File(it) }
            else -> null
        }
    }

    /** Path of the file, the source itself if it names no local file. */
    fun path(): String = file?.absolutePath ?: source

    fun exists(): Boolean = file?.exists() == true
}

/** A picked file: where it comes from and its name. */
fun o.DownloadEntry.source(): String = getTarget()

fun o.DownloadEntry.fileName(): String = getName()

/** The picked files. */
fun FilePicker.Result.files(): List<o.DownloadEntry> = getEntries().toList()

/**
 * A request to pick files: what is picked, from where, and the request code the result comes
 * back with.
 */
class FilePickRequest(val requestCode: Int, val sourceTypes: Array<String>) {
    var isLocalOnly = false
        private set
    var isMultiSelect = false
        private set
    var isSelectDirectory = false
        private set
    var fileExtensions: Array<String> = emptyArray()
        private set
    var relatedFileTypes: Array<String> = emptyArray()
        private set
    var startDirectory: String? = null
        private set
    var key: String? = null
        private set

    fun setLocalOnly(value: Boolean) { isLocalOnly = value }
    fun setMultiSelect(value: Boolean) { isMultiSelect = value }
    fun setSelectDirectory(value: Boolean) { isSelectDirectory = value }
    fun setExtensions(value: Array<String>) { fileExtensions = value }
    fun setRelatedFiles(value: Array<String>) { relatedFileTypes = value }
    fun setStartDir(value: String) { startDirectory = value }
    fun setStorageKey(value: String) { key = value }
}

/** Kinds of sources files are picked from (the system's document picker: any). */
fun FilePicker.sourceTypes(): Array<String> = arrayOf("*/*")

/**
 * Shows the file browser for [request] (the device's storage, from its start folder, its
 * extensions); its result comes back to [activity] with the request's code.
 */
fun FilePicker.show(activity: BaseActivity, request: FilePickRequest) {
    val params = FileBrowser.Params(request.requestCode, intArrayOf(0))
        .setBaseDir(request.startDirectory?.let { java.io.File(it) })
        .setSupportedFormats(request.fileExtensions.takeIf { it.isNotEmpty() })
        .setCanSelectDir(request.isSelectDirectory)
        .setCanSelectFile(!request.isSelectDirectory)
        .setAllowMultiSelect(request.isMultiSelect)
    params.setSpecialKey(request.key ?: "")
    try {
        FileBrowser.show(activity, params)
    } catch (e: android.content.ActivityNotFoundException) {
        ErrorReporter.report(e, "FilePicker.show($request)")
        ErrorLogger.showGenericError()
    }
}

/** Most data layers a project may hold. */
class LayerLimits private constructor(private val max: Int) {

    fun maxLayers(): Int = max

    companion object {
        // GUESS: without a licence a project holds at most this many data layers
        private const val FREE_MAX_LAYERS = 3

        fun instance(): LayerLimits =
                if (LicenseHolder.get().data != null) LayerLimits(Int.MAX_VALUE) else LayerLimits(FREE_MAX_LAYERS)
    }
}

/** File extensions a file data layer shows. */
object TileLayerRegistry {
    fun supportedExtensions(): Array<String> = arrayOf("kml", "kmz", "gpx")
}

/** Checks before changing a project. */
object ProjectChecks {

    /** A map overlay may be added to a project that may be changed. */
    fun canAddMapOverlay(project: Project): Boolean {
        if (!project.permission.canWrite()) {
            ErrorLogger.showGenericError()
            return false
        }
        return true
    }
}

/** Start of picking a map to add as an overlay layer (its result arrives with code 30002). */
object MapOverlayCreator {
    fun start(activity: Activity) = MapPickerLauncher.launch(activity, 30002L)
}

/** Showing a map overlay. */
object MapOverlayHelper {
    /** Shows the overlay [layer] of [map] on the map. */
    fun showOnMap(map: MapFileBase?, layer: MapLayer, activity: Activity) {
        layer.setVisible(true)
    }
}

/** Import of a layer template into a project. */
object LayerTemplateImporter {
    fun importTemplate(activity: Activity, project: Project, file: FileSource) {
        val result = ProjectsManager.getInstance().loadTemplate(project, File(file.path()))
        if (result.code != o.ErrorResult.success().code) {
            ErrorLogger.showGenericError()
        }
        (activity as? LayersHost)?.refreshLayers()
    }
}

/** Import of several files as layers. */
object MultiLayerImporter {
    fun importFiles(activity: Activity, project: Project, files: Array<String>) {
        for (f in files) {
            LayerCreator.importFileDirectly(activity, project, f)
        }
    }
}
