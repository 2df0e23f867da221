package app

import android.content.Intent
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import o.AttributeType
import o.ErrorReporter
import o.GeometryType
import o.LayerImporter
import o.LayerScheme
import o.Project
import o.ProjectsManager
import o.SchemeAttribute
import java.io.File
import java.nio.charset.Charset

/*
 * What the layer import screen ([LayerImportActivity]) works with: its view model, the layer
 * being made, the import run and the states it passes through.
 */

/** A layer template file (the file picked for a new layer from a template). */
typealias TemplateFile = FileSource

/** The state of a task of a screen: idle, running with its progress, failed or done with its result. */
sealed class TaskState<out T> {

    object Idle : TaskState<Nothing>()

    class Progress(private val progress: Int) : TaskState<Nothing>() {
        fun progress(): Int = progress
    }

    class Failed(private val error: Throwable?) : TaskState<Nothing>() {
        fun error(): Throwable? = error
    }

    class Done<T>(private val result: T) : TaskState<T>() {
        fun result(): T = result
    }
}

/** The current value of the observed data (it always holds one). */
fun <T> LiveData<T>.value(): T = value!!

/** Calls [block] with each new value while [owner] is active. */
fun <T> LiveData<T>.subscribe(owner: LifecycleOwner, block: (T) -> Unit) = observe(owner) { block(it) }

/** The view models of a screen. */
class ViewModelLoader(private val owner: ViewModelStoreOwner) {
    fun <T : ViewModel> get(modelClass: Class<T>): T = ViewModelProvider(owner).get(modelClass)
}

/** Which geometry types a new layer may have: the basic tab offers only these. */
sealed class GeometryChoice {

    /** Any type, chosen by the user. */
    object Free : GeometryChoice()

    /** Only [types] (the type of the imported file). */
    class Fixed(val types: List<LayerGeometryType>) : GeometryChoice()
}

/** A geometry type a layer may have. */
open class LayerGeometryType(val type: GeometryType)

class PointLayerType : LayerGeometryType(GeometryType.POINT)

class LineLayerType : LayerGeometryType(GeometryType.LINESTRING)

class PolygonLayerType : LayerGeometryType(GeometryType.POLYGON)

/** An attribute whose value is computed from an expression. */
interface ExpressionItem {
    fun expression(): String
    fun setExpression(expression: String)
}

/**
 * The layer the import screen makes: the scheme read from the file ([shapeData]), the charset of
 * its attributes, the geometry types offered, and the project layer once it is set up
 * ([LayerSetup]).
 */
class ImportLayer {
    private var charset: Charset = Charsets.UTF_8
    private var shapeData: LayerScheme? = null
    private var geometryChoice: GeometryChoice = GeometryChoice.Free

    /** The project layer made from this one, null until [LayerSetup.apply]. */
    var layerDb: LayerDb? = null

    fun charset(): Charset = charset

    fun setCharset(charset: Charset) {
        this.charset = charset
    }

    fun shapeData(): LayerScheme? = shapeData

    fun setShapeData(shapeData: LayerScheme?) {
        this.shapeData = shapeData
    }

    fun geometryChoice(): GeometryChoice = geometryChoice

    fun setGeometryChoice(choice: GeometryChoice) {
        geometryChoice = choice
    }
}

/** Makes the project layer of an [ImportLayer] named [name]. */
object LayerSetup {
    fun apply(database: Project, layer: ImportLayer, name: String) {
        val scheme = layer.shapeData()!!
        scheme.setName(name)
        val lDb = LayerDb(id = tableNameOf(name), layerId = name, scheme = scheme)
        lDb.setEncoding(layer.charset())
        layer.layerDb = lDb
    }
}

/** Name of the table of a layer titled [title]: letters, digits and '_' only. */
internal fun tableNameOf(title: String): String =
        title.trim().lowercase().replace(Regex("[^a-z0-9_]+"), "_")

/** A layer titled [name] (or its table) is in the project already. */
fun Project.containsLayer(name: String): Boolean = isLayerNameUsed(name) || hasDbLayer(tableNameOf(name))

/** Adds the (empty) layer [layer] to the project. */
fun Project.insertLayer(layer: ImportLayer) = updateLayerDb(layer.layerDb!!)

/**
 * Import of the file [path] into the new layer [layer] of [project]; [onProgress] hears the count
 * of features written.
 */
class ImportProcess(private val project: Project, private val layer: LayerDb, private val path: String,
                    private val onProgress: (Int) -> Unit) {

    /** Outcome of an import: features written and records left out. */
    class ProcessInfo(private val count: Int, private val skipped: Int) {
        fun count(): Int = count
        fun skippedCount(): Int = skipped
    }

    /** Runs the import; null when it failed. */
    fun run(): ProcessInfo? {
        val result = project.importLayer(layer, path, object : Project.Listener {
            override fun onIndex(newIndex: Int) = onProgress(newIndex)

            override fun onName(newName: String) {}
        }, true)
        return if (result.isSuccess()) ProcessInfo(result.getCount(), result.getSkipped()) else null
    }
}

/** Data of the layer import screen: what it shows ([mode]), of which project and file. */
class LayerImportViewModel : ViewModel() {
    private var mode = LayerImportActivity.ImportMode.DISPLAY
    private var project: Project? = null
    private var filePath = ""
    private val layer = ImportLayer()
    private var initialBytes: ByteArray? = null
    private val importState = MutableLiveData<TaskState<ImportProcess.ProcessInfo>>(TaskState.Idle)
    private val saveState = MutableLiveData<TaskState<Unit>>(TaskState.Idle)
    private val progress = MutableLiveData(0)

    /** Reads what to show from [intent]; false when it names no project, file or layer. */
    fun setup(intent: Intent): Boolean {
        mode = LayerImportActivity.ImportMode.values().getOrNull(intent.getIntExtra("mode", -1)) ?: return false
        val project = ProjectsManager.getInstance().findById(intent.getLongExtra("proj_id", -1L)) ?: return false
        this.project = project
        when (mode) {
            LayerImportActivity.ImportMode.NEW_IMPORT -> {
                filePath = intent.getStringExtra("filepath") ?: return false
                return File(filePath).exists()
            }
            LayerImportActivity.ImportMode.NEW_EMPTY -> {
                // GUESS: a template file's layers are not read here; the layer starts with a point geometry
                val scheme = LayerScheme()
                scheme.setIdColumn(ReservedColumn.ID.name)
                scheme.addGeometry(ReservedColumn.GEOMETRY.name, GeometryType.POINT)
                layer.setShapeData(scheme)
                initialBytes = scheme.getAsBytes()
            }
            LayerImportActivity.ImportMode.DISPLAY -> {
                val lDb = project.getLayerDb(intent.getStringExtra("layer_name") ?: return false) ?: return false
                layer.layerDb = lDb
                layer.setCharset(lDb.getEncoding())
                layer.setShapeData(lDb.getScheme())
                initialBytes = lDb.getScheme()?.getAsBytes()
            }
        }
        return true
    }

    fun mode(): LayerImportActivity.ImportMode = mode

    fun filePath(): String = filePath

    fun layer(): ImportLayer = layer

    fun initialBytes(): ByteArray? = initialBytes

    fun database(): Project = project!!

    fun importState(): LiveData<TaskState<ImportProcess.ProcessInfo>> = importState

    fun saveState(): LiveData<TaskState<Unit>> = saveState

    fun progress(): LiveData<Int> = progress

    /** Imports the file into the set-up layer, away from the main thread. */
    fun startImport() {
        val lDb = layer.layerDb ?: return
        val process = ImportProcess(project!!, lDb, filePath) { progress.postValue(it) }
        importState.value = TaskState.Progress(0)
        saveState.value = TaskState.Progress(0)
        Thread {
            val info = try {
                process.run()
            } catch (e: Exception) {
                ErrorReporter.report(e, "startImport($filePath)")
                null
            }
            importState.postValue(if (info != null) TaskState.Done(info) else TaskState.Failed(null))
            saveState.postValue(TaskState.Idle)
        }.start()
    }
}

/** Things read from an import screen that outlive a reload, dropped when the screen closes. */
class ImportCache private constructor() {
    private val schemes = HashMap<String, LayerScheme>()

    fun get(key: String): LayerScheme? = schemes[key]

    fun put(key: String, scheme: LayerScheme) {
        schemes[key] = scheme
    }

    fun clear() = schemes.clear()

    companion object {
        private val INSTANCE = ImportCache()

        fun instance(): ImportCache = INSTANCE
    }
}

/** The columns of a CSV file's first line, as text attributes of [scheme]. */
object CsvSchemaLoader {
    fun load(scheme: LayerScheme, path: String) {
        scheme.setIdColumn(ReservedColumn.ID.name)
        val header = File(path).useLines { it.firstOrNull { l -> l.isNotBlank() } } ?: return
        val separator = if (header.count { it == ';' } > header.count { it == ',' }) ';' else ','
        header.split(separator).map { it.trim().trim('"') }.filter { it.isNotEmpty() }.forEach {
            if (scheme.indexOfName(it) < 0) {
                scheme.addAttribute(SchemeAttribute(it, it, AttributeType.STRING))
            }
        }
        scheme.setFileName(path)
        scheme.setName(File(path).nameWithoutExtension)
    }
}

/** Geometry type of the scheme. */
fun LayerScheme.geometryType(): GeometryType? = getGeometryType()

/** Name of the geometry column. */
fun LayerScheme.geometryName(): String = if (getCurrentIndex() >= 0) getCurrentName() else ReservedColumn.GEOMETRY.name

/** The attributes ([includeReserved]: with the id and geometry columns). */
fun LayerScheme.items(includeReserved: Boolean): List<SchemeAttribute> = getAttributes(includeReserved)

/** Index of the attachments column, -1 if there is none. */
fun LayerScheme.attachColumn(): Int = getAttachmentsIndex()

/** Index of the creation time column, -1 if there is none. */
fun LayerScheme.createdColumn(): Int = getCreatedIndex()

/** Adds the attribute [name] of [type]. */
fun LayerScheme.addColumn(name: String, type: AttributeType) = addAttribute(SchemeAttribute(name, name, type))

/** Applies the settings of the basic tab (the coordinate system). */
fun LayerScheme.applySettings(settings: LayerSettings?) {
    settings?.let { setCrsId(it.crs) }
}

/** Settings of a new layer chosen in the basic tab. */
class LayerSettings(val crs: Int)
