package o

import app.Group

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.os.Looper
import app.Logger4
import com.dradenia.locus.features.dataImport.gui.DataImportDialog
import java.io.File

/**
 * Starts an import prepared by [MapImporter]: the content is read (files parsed by [FileParser])
 * on a worker thread and its points and tracks are stored in the app's data, each file's into a
 * new folder named after the file, unless the caller gives its own callback. Files to import
 * without a callback are shown in the data import dialog first (DataImportDialog), which stores
 * them in the folders chosen there.
 */
object ImportLauncher {

    fun start(context: BaseActivity, content: ImportContent, importCallback: ImportCallback?) {
        Logger4.d("ImportLauncher", "start($context, $content)")
        // files to store are asked about first: the data import dialog reads them and imports them
        // into the folders the user chooses
        if (content is ImportData && importCallback == null && !content.isSkipDialog()) {
            DataImportDialog.show(context, content, null)
            return
        }
        MapImporter.importResultWithCallback(content, importCallback ?: ImportToDatabase(), null, false)
    }
}

/**
 * Stores what an import reads: points into the points database ([PointService]), tracks into the
 * tracks database ([TrackDatabases]), each file (or group) into a new folder.
 */
open class ImportToDatabase : ImportCallbackNoOp(), ParserListener {

    private var groupName: String = "Import"
    private var pointFolder = -1L
    private var trackFolder = -1L
    private var count = 0

    override fun onStart(content: ImportContent, displayHandler: ImportDisplayHandler) {
        if (content is ImportData && content.getTitle().isNotEmpty()) {
            groupName = content.getTitle().toString()
        }
    }

    override fun onGroupStart() {
        pointFolder = -1L
        trackFolder = -1L
    }

    override fun onGroupName(name: String?) {
        if (!name.isNullOrEmpty()) groupName = name
    }

    override fun onRecord(record: ProfileRecord, extra: Any?) {
        if (pointFolder < 0) pointFolder = newFolder(FolderRegistry.TYPE_POINTS, groupName)
        if (ServiceHolder.instance.get().save(record, pointFolder, null)) count++
    }

    override fun onCatalog(track: TrackRecord, extra: Any?) {
        if (trackFolder < 0) trackFolder = newFolder(FolderRegistry.TYPE_TRACKS, groupName)
        if (track.name.isEmpty()) track.name = groupName
        // its length and times, from its points
        ValidationHelper.clean(track)
        TrackDatabases.DATABASE.getRecorder().insert(track, trackFolder)
        count++
    }

    override fun onGroupEnd() {
        DataNotifier.notifyChanged()
    }

    override fun onFileParsed(file: File, points: List<ProfileRecord>, tracks: List<TrackRecord>) {
        onGroupStart()
        groupName = FileUtils2.getBaseName(file.path)
        for (point in points) onRecord(point, null)
        for (track in tracks) onCatalog(track, null)
        onGroupEnd()
    }

    override fun onFileFailed(file: File, e: Exception) {
        Logger4.w("ImportToDatabase", "onFileFailed($file)", e)
    }

    override fun onParseEnd() {
        val imported = count
        ImportTimer.post {
            if (imported > 0) Toasts.showDone() else Toasts.showProblem()
        }
    }

    private fun newFolder(type: Int, name: String): Long {
        val id = FolderRegistry.getInstance(type).insertFolder(Group { it.name = name })
        DbTransaction.commit()
        return id
    }
}

/** Runs parts of an import on the main thread. */
object ImportTimer {
    private val handler by lazy { Handler(Looper.getMainLooper()) }

    fun post(block: () -> Unit) {
        handler.post(block)
    }
}

/**
 * Opens the system's file picker for an import request ([ImportConfig]); the picked files come
 * back to the activity's result under the request's id.
 */
object ImportDispatcher {

    /** Source types offered: local files (0) and a web address (10). */
    fun getSourceTypes(): IntArray = intArrayOf(0, 10)

    fun open(context: BaseActivity, config: ImportConfig) {
        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
            .addCategory(Intent.CATEGORY_OPENABLE)
            .setType("*/*")
            .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, config.multiSelect)
        try {
            (context as Activity).startActivityForResult(intent, config.id)
        } catch (e: Exception) {
            Logger4.w("ImportDispatcher", "open($config)", e)
            Toasts.showProblem()
        }
    }
}

/** Data format of a file to import, by its ending ("gpx", "kml", ...). */
object FileFormats {
    fun detectDataFormat(file: File): String = file.extension.lowercase()
    fun detectMapFormat(file: File): String = file.extension.lowercase()
}
