package common

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.Logger4
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import o.ActivityProvider
import o.AltitudeFiller
import o.TrackRecord
import o.DataNotifier
import o.EmptyStateItem
import o.FileParser
import o.FolderRegistry
import o.GeoDataStyle
import o.ImportContent
import o.ImportData
import o.ImportLookup
import o.ImportSource
import o.ImportToDatabase
import o.MapImporter
import o.MapResult
import o.ParserListener
import o.ProfileRecord
import o.ServiceHolder
import o.TrackDatabases
import o.ValidationHelper
import java.io.File

/**
 * State of the data import dialog: the content to import ([params], set by [setParams] before the
 * dialog is shown), its analysis (the points and tracks its files hold) and the import of them
 * into the chosen points and tracks folders.
 */
class DataImportModel : ViewModel() {

    companion object {

        private var nextParams: ImportContent? = null

        private var nextSource: ImportSource? = null

        /** Content of the next dialog. */
        fun setParams(params: ImportContent) {
            nextParams = params
        }

        /** Source loaded by the next dialog instead of its options, null for none. */
        fun setImportSource(source: ImportSource?) {
            nextSource = source
        }
    }

    /** A live value that always holds one. */
    class State<T : Any>(value: T) : MutableLiveData<T>(value) {
        override fun getValue(): T = super.getValue()!!
    }

    val params: ImportContent? = nextParams

    val importSource: ImportSource? = nextSource

    val analyzerState = State<ResourceS<DataImportAnalyzer>>(ResourceS.Idle)

    val importerState = State<ResourceS<ImportCounter>>(ResourceS.Idle)

    /**
     * Reads the content: the files of an [ImportData] are parsed, points and tracks handed over
     * in memory are taken as they are.
     */
    fun runImporter() {
        val content = params ?: return
        if (analyzerState.value !is ResourceS.Idle) {
            return
        }
        analyzerState.value = ResourceS.Loading()
        viewModelScope.launch {
            val result = withContext(Dispatchers.IO) { analyze(content) }
            analyzerState.value = ResourceS.Success(result)
        }
    }

    private fun analyze(content: ImportContent): DataImportAnalyzer {
        val points = ArrayList<ProfileRecord>()
        val tracks = ArrayList<TrackRecord>()
        var error: CharSequence = ""
        when (content) {
            is ImportData -> FileParser.parse(content.getPaths().map { File(it) }.toTypedArray(), object : ParserListener {
                override fun onFileParsed(file: File, parsedPoints: List<ProfileRecord>, parsedTracks: List<TrackRecord>) {
                    points.addAll(parsedPoints)
                    tracks.addAll(parsedTracks)
                }

                override fun onFileFailed(file: File, e: Exception) {
                    Logger4.w("DataImportModel", "analyze($file)", e)
                    error = file.name + ": " + (e.message ?: e.toString())
                }

                override fun onParseEnd() {}
            })
            is MapResult -> content.getMap().values.forEach { points.addAll(it) }
            is ImportLookup -> content.getMap().values.forEach { tracks.addAll(it) }
        }
        return DataImportAnalyzer(points, tracks, error)
    }

    /**
     * Imports the [source] as the import engine does without a dialog: into new folders named
     * after its file.
     */
    fun loadSource(source: ImportSource) {
        val path = source.getName() ?: return
        importerState.value = ResourceS.Loading()
        viewModelScope.launch {
            val counter = ImportCounter()
            withContext(Dispatchers.IO) {
                val data = ImportData()
                data.setPath(path)
                MapImporter.importResultWithCallback(data, object : ImportToDatabase() {
                    override fun onRecord(record: ProfileRecord, extra: Any?) {
                        super.onRecord(record, extra)
                        counter.countPoint()
                    }

                    override fun onCatalog(track: TrackRecord, extra: Any?) {
                        super.onCatalog(track, extra)
                        counter.countTrack()
                    }
                })
            }
            importerState.value = ResourceS.Success(counter)
        }
    }

    /**
     * Hands the points and tracks read to the import engine's import of in-memory data
     * ([MapImporter.importDataPoints], [MapImporter.importDataList]) instead of the chosen folders.
     */
    fun displayOnMap(fillElevation: Boolean) {
        val analyzer = (analyzerState.value as? ResourceS.Success)?.value ?: return
        val activity = ActivityProvider.currentActivity() ?: return
        importerState.value = ResourceS.Loading()
        viewModelScope.launch {
            if (fillElevation && analyzer.hasTracks) {
                withContext(Dispatchers.IO) {
                    analyzer.tracks.forEach { AltitudeFiller.fill(it.locations) }
                }
            }
            if (analyzer.hasPoints) {
                MapImporter.importDataPoints(activity, analyzer.points)
            }
            if (analyzer.hasTracks) {
                MapImporter.importDataList(activity, analyzer.tracks)
            }
            importerState.value = ResourceS.Success(ImportCounter())
        }
    }

    /**
     * Stores the points in [pointsFolder] and the tracks in [tracksFolder], after removing what
     * the folders held when [isFlushPoints], [isFlushTracks]. Merged points become the waypoints of
     * the file's one track instead of points of their own.
     */
    fun startImport(
        pointsFolder: Long,
        tracksFolder: Long,
        isFlushPoints: Boolean,
        isFlushTracks: Boolean,
        viewMode: ImportContent.CenterAction,
        isApplyTrackFolderStyle: Boolean,
        isFillElevation: Boolean,
        isMergePointsWithTrack: Boolean
    ) {
        val analyzer = (analyzerState.value as? ResourceS.Success)?.value ?: return
        params?.setMode(viewMode)
        val counter = ImportCounter()
        importerState.value = ResourceS.Loading(counter)
        viewModelScope.launch {
            val failure = withContext(Dispatchers.IO) {
                try {
                    if (isFlushPoints) flushFolder(FolderRegistry.TYPE_POINTS, "waypoints", pointsFolder)
                    if (isFlushTracks) flushFolder(FolderRegistry.TYPE_TRACKS, "tracks", tracksFolder)
                    if (isMergePointsWithTrack) {
                        // the points go with the one track as its waypoints
                        analyzer.tracks.first().waypoints.addAll(analyzer.points)
                    } else {
                        for (point in analyzer.points) {
                            if (ServiceHolder.instance.get().save(point, pointsFolder, null)) {
                                counter.countPoint()
                            }
                        }
                    }
                    // the style of the tracks' folder, when the tracks take it
                    val folderStyle = if (isApplyTrackFolderStyle) {
                        FolderRegistry.getInstance(FolderRegistry.TYPE_TRACKS).getFolder(tracksFolder)?.extraStyle
                    } else {
                        null
                    }
                    for (track in analyzer.tracks) {
                        if (folderStyle != null) {
                            track.style = GeoDataStyle().apply { setFromByteArray(folderStyle) }
                        }
                        if (isFillElevation) {
                            AltitudeFiller.fill(track.locations)
                        }
                        ValidationHelper.clean(track)
                        if (TrackDatabases.DATABASE.getRecorder().insert(track, tracksFolder) >= 0) {
                            counter.countTrack()
                        }
                    }
                    null
                } catch (e: Exception) {
                    Logger4.e(e, "startImport()")
                    e
                }
            }
            DataNotifier.notifyChanged()
            importerState.value = if (failure == null) {
                ResourceS.Success(counter)
            } else {
                ResourceS.Error(EmptyStateItem.ErrorFactory.error(11216).setMessage(failure.message ?: failure.toString()))
            }
        }
    }

    /** Removes the items of [folderId] from [table] of the item database of [type]. */
    private fun flushFolder(type: Int, table: String, folderId: Long) {
        val db = FolderRegistry.getInstance(type).openDatabase()
        if (table == "tracks") {
            db.execSQL("DELETE FROM locations WHERE parent_id IN (SELECT _id FROM tracks WHERE parent_id = ?)",
                arrayOf<Any>(folderId))
        }
        db.execSQL("DELETE FROM $table WHERE parent_id = ?", arrayOf<Any>(folderId))
    }
}
