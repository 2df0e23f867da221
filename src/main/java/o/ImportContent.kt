package o

import java.io.File
import java.util.Hashtable

/**
 * What the import engine ([MapImporter]) imports: files by their paths ([ImportData]), points
 * ([MapResult]) or tracks ([ImportLookup]), with how the result is shown afterwards.
 */
abstract class ImportContent {

    /** How the imported data are shown after the import. */
    enum class DisplayType { NO, SIMPLE }

    /** Whether the map moves to the imported data. */
    enum class CenterAction { NO, VIEW, VIEW_AND_CENTER }

    private var type = DisplayType.SIMPLE
    private var mode = CenterAction.VIEW_AND_CENTER
    private var autoImport = false
    private var skipDialog = false
    private var done = false

    fun setType(type: DisplayType) { this.type = type }
    fun getType(): DisplayType = type
    fun setMode(mode: CenterAction) { this.mode = mode }
    fun getMode(): CenterAction = mode
    fun setAutoImport(autoImport: Boolean) { this.autoImport = autoImport }
    fun isAutoImport(): Boolean = autoImport
    fun setSkipDialog(skipDialog: Boolean) { this.skipDialog = skipDialog }
    fun isSkipDialog(): Boolean = skipDialog

    /** The parameters are complete (the import may be asked without a dialog). */
    fun setDone(done: Boolean) { this.done = done }
    fun isDone(): Boolean = done

    /** What the import dialog offers: emptying the chosen folders first, showing only, filling elevation. */
    var canFlushPoints = true
    var canFlushTracks = true
    var canOnlyDisplay = false
    var canFillElevation = false

    /** The content holds something to import. */
    abstract fun isValid(): Boolean

    /** Something is left to import (false when the parameters handle the data by themselves). */
    open fun shouldImport(): Boolean = true
}

/** Files to import, by their paths. Kind 0: files to parse, 1: data files, 2: map files. */
class ImportData : ImportContent() {

    private val paths = ArrayList<String>()
    private var title: CharSequence = ""
    private var kind = 0

    fun setPath(path: String) {
        paths.clear()
        paths.add(path)
    }

    fun setNames(names: Array<String>) {
        paths.clear()
        paths.addAll(names)
    }

    fun getPaths(): List<String> = paths
    fun setTitle(title: CharSequence) { this.title = title }
    fun getTitle(): CharSequence = title
    fun setKind(kind: Int) { this.kind = kind }
    fun getKind(): Int = kind

    override fun isValid(): Boolean = paths.isNotEmpty() && paths.all { it.isNotEmpty() }

    override fun toString(): String = "ImportData($paths, kind $kind)"
}

/** Groups of records (points) to import; key -1 is a group without a folder id. */
open class GroupedContent<T>(private val map: Hashtable<Long, List<T>>) : ImportContent() {

    private var showDetails = true
    private var groupId = -1L

    fun getMap(): Hashtable<Long, List<T>> = map
    fun setShowDetails(showDetails: Boolean) { this.showDetails = showDetails }
    fun isShowDetails(): Boolean = showDetails

    /** Folder of the group being imported. */
    fun setGroupId(groupId: Long) { this.groupId = groupId }
    fun getGroupId(): Long = groupId

    override fun isValid(): Boolean = map.values.any { it.isNotEmpty() }
}

/** Points to import, grouped by their folder. */
class MapResult(map: Hashtable<Long, List<ProfileRecord>>) : GroupedContent<ProfileRecord>(map)

/** Tracks to import, grouped by their folder. */
class ImportLookup(map: Hashtable<Long, List<TrackRecord>>) : GroupedContent<TrackRecord>(map)

/** Receives the content of an import, group by group. */
interface ImportCallback {
    fun onStart(content: ImportContent, displayHandler: ImportDisplayHandler)
    fun onGroupStart()
    fun onGroupName(name: String?)
    fun onGroupDetails(description: String?, icon: String?, style: String?)
    fun onDataFile(file: File, format: String)
    fun onMapFile(file: File, format: String)
    fun onRecord(record: ProfileRecord, extra: Any?)
    fun onCatalog(track: TrackRecord, extra: Any?)
    fun onGroupIcon(icon: String?)
    fun onGroupComment(comment: String?)
    fun onGroupEnd()
}

/** An [ImportCallback] that ignores everything. */
open class ImportCallbackNoOp : ImportCallback {
    override fun onStart(content: ImportContent, displayHandler: ImportDisplayHandler) {}
    override fun onGroupStart() {}
    override fun onGroupName(name: String?) {}
    override fun onGroupDetails(description: String?, icon: String?, style: String?) {}
    override fun onDataFile(file: File, format: String) {}
    override fun onMapFile(file: File, format: String) {}
    override fun onRecord(record: ProfileRecord, extra: Any?) {}
    override fun onCatalog(track: TrackRecord, extra: Any?) {}
    override fun onGroupIcon(icon: String?) {}
    override fun onGroupComment(comment: String?) {}
    override fun onGroupEnd() {}
}

/** Receives what [FileParser] reads from a file. */
interface ParserListener {
    fun onFileParsed(file: File, points: List<ProfileRecord>, tracks: List<TrackRecord>)
    fun onFileFailed(file: File, e: Exception)
    fun onParseEnd()
}

/** Shows the state of an import to the user. */
interface ImportDisplayHandler {
    fun onDisplayType(displayType: ImportContent.DisplayType, presenter: ImportPresenter)
    fun onPrepared(presenter: ImportPresenter)
    fun onFinished(presenter: ImportPresenter)
}

/** State of an import shown to the user: how its result is displayed. */
open class ImportPresenter {
    var displayType = ImportContent.DisplayType.SIMPLE
        private set

    fun applyDisplayType(displayType: ImportContent.DisplayType) {
        this.displayType = displayType
    }
}

/** An item picked for import, by its URI. */
class ImportItem(private val uri: String) {
    fun getUri(): String = uri
    override fun toString(): String = uri
}

/** Request of the import file picker: its request code, source types and the picker's set-up. */
class ImportConfig(val id: Int, val sourceTypes: IntArray, configurator: (ImportConfig) -> Unit) {
    var extensions: Array<String> = emptyArray()
        private set
    var mapExtensions: Array<String> = emptyArray()
        private set
    var multiSelect = false
        private set
    var selectFolder = false
        private set
    var confirmSelection = true
        private set
    var tag: String = ""
        private set
    var url: String? = null
        private set

    init {
        configurator(this)
    }

    fun setExtensions(extensions: Array<String>) { this.extensions = extensions }
    fun setMapExtensions(extensions: Array<String>) { this.mapExtensions = extensions }
    fun setMultiSelect(multiSelect: Boolean) { this.multiSelect = multiSelect }
    fun setSelectFolder(selectFolder: Boolean) { this.selectFolder = selectFolder }
    fun setConfirmSelection(confirm: Boolean) { this.confirmSelection = confirm }
    fun setTag(tag: String) { this.tag = tag }
    fun setUrl(url: String) { this.url = url }
}
