package o

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

/**
 * The export's run (`DataExporter.export`): a track or point that is no longer stored fails the
 * export with error 20011 and keeps the screen open, only the files written before it listed; a single track is
 * written under the name typed on the screen, the tracks of a folder under their own names.
 */
@RunWith(RobolectricTestRunner::class)
class DataExportJobErrorsTest {

    private val app = RuntimeEnvironment.getApplication()
    private val dir = File(app.cacheDir, "export-job-errors")
    private val trackIds = ArrayList<Long>()
    private var folderId = -1L

    @Before
    fun setUp() {
        AppContext.init(app)
    }

    @After
    fun tearDown() {
        dir.deleteRecursively()
        val db = FolderRegistry.getInstance(FolderRegistry.TYPE_TRACKS).openDatabase()
        for (id in trackIds) {
            db.delete("locations", "parent_id = ?", arrayOf(id.toString()))
            db.delete("tracks", "_id = ?", arrayOf(id.toString()))
        }
        if (folderId >= 0) FolderActions.showFolder(null, TrackDatabases.DATABASE, folderId, null, true, false)
    }

    private fun storeTrack(name: String): Long {
        if (folderId < 0) folderId = FolderEditor.save(FolderRegistry.getInstance(FolderRegistry.TYPE_TRACKS), null, "Export errors")
        val id = TrackDatabases.DATABASE.getRecorder().insert(Track2().apply {
            this.name = name
            locations.add(Location2(49.5, 16.0))
            locations.add(Location2(49.501, 16.0))
        }, folderId)
        trackIds.add(id)
        return id
    }

    // the result, whether the screen is to close, and the files listed
    private fun run(job: ExportJob, kml: Boolean = false): Triple<ErrorResult, Boolean, List<String>> {
        val params = ExportParams(ExportParams.MODE_DIR, dir.path)
        if (kml) params.setItem(ExportDefinitions.formats().first { it.extension == "kml" })
        val exporter = DataExporter(job, params)
        var finished: Pair<ErrorResult, Boolean>? = null
        exporter.export(object : DataExporter.Listener() {
            override fun activity(): CustomActivity = throw UnsupportedOperationException()
            override fun onProgress(value: Int) {}
            override fun onFinished(result: ErrorResult, notify: Boolean) {
                finished = result to notify
            }
        })
        return Triple(finished!!.first, finished!!.second, exporter.results.map { File(it).name })
    }

    @Test
    fun missingTrackFailsTheExport() {
        val stored = storeTrack("Kept")
        val (result, close, files) = run(ExportJob.createFor(ExportSource("Both", listOf(stored, 987654321L))))
        assertFalse(result.isSuccess)
        assertEquals(20011, result.code)
        assertFalse(close)
        assertEquals(listOf("Kept.gpx"), files)
    }

    @Test
    fun missingPointFailsWithNoFile() {
        val (result, close, files) = run(ExportJob.create(-5L, listOf(987654321L)))
        assertEquals(20011, result.code)
        assertFalse(close)
        assertTrue(files.isEmpty())
        assertFalse(File(dir, "points.gpx").exists())
    }

    @Test
    fun singleTrackTakesTheTypedNameFolderTracksTheirOwn() {
        val one = storeTrack("Stored name")
        val job = ExportJob.createForTrack(one).apply { setName("Typed") }
        val (result, close, files) = run(job, kml = true)
        assertTrue(result.isSuccess)
        assertTrue(close)
        assertEquals(listOf("Typed.kml"), files)

        storeTrack("Second")
        val folderJob = ExportJob.createForTracks(folderId).apply { setName("Folder typed") }
        assertEquals(listOf("Second.gpx", "Stored name.gpx"), run(folderJob).third.sorted())
    }
}
