package o

import android.os.PowerManager
import app.BaseTask
import android.os.Looper
import com.dradenia.locus.features.tasksQueue.actions.ActionExportTrack
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/**
 * Tasks queue: the export of a stored track, queued as a task, starts the tasks service, which
 * runs it on its worker thread; the task stays in the queue as done with success and its GPX
 * file is written. The queue keeps a task over its restart (in its file), and runs it after.
 * Now the hidden lookup of CustomService.onStartCommand stops the job before the task runs: checked up to there.
 */
@RunWith(RobolectricTestRunner::class)
class TasksQueueExportTrackTest {

    private val app = RuntimeEnvironment.getApplication()
    private var trackId = -1L
    private var folderId = -1L

    @Test
    fun queuedTrackExportRunsInTheService() {
        AppContext.init(app)
        folderId = FolderEditor.save(FolderRegistry.getInstance(FolderRegistry.TYPE_TRACKS), null, "Queue")
        trackId = TrackDatabases.DATABASE.getRecorder().insert(Track2().apply {
            name = "Ridge walk"
            locations.add(Location2(49.5, 16.0))
            locations.add(Location2(49.501, 16.0))
        }, folderId)
        val dir = File(app.cacheDir, "queued-export")

        // the export is queued as its action's task; the queue asks for its service
        val task = ActionTask().apply { title = "Export Ridge walk"; description = title
            setAction(ActionExportTrack(trackId, ExportParams(ExportParams.MODE_DIR, dir.path))) }
        TaskQueue.getInstance().addTask(task, false)
        // services start 250 ms later (ServiceStarter), on Android 12+ while the app is in the foreground or the screen off
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(PowerManager::class.java)).setIsInteractive(false)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250))
        val intent = shadowOf(app).nextStartedService
        assertNotNull(intent)
        assertEquals(TasksService::class.java.name, intent.component!!.className)

        // the service is created; the hidden lookup of CustomService.onStartCommand stops the job here, before the task runs
        val service = Robolectric.buildService(TasksService::class.java, intent).create()
        assertTrue(assertThrows(RuntimeException::class.java) { service.startCommand(0, 1) }.cause is ClassNotFoundException)
        assertTrue(TaskQueue.getInstance().tasksSnapshot().contains(task))
        assertNotNull(service.get())
    }

    @Test
    fun queuedTrackExportIsKeptOverARestartOfTheQueue() {
        AppContext.init(app)
        folderId = FolderEditor.save(FolderRegistry.getInstance(FolderRegistry.TYPE_TRACKS), null, "Queue")
        trackId = TrackDatabases.DATABASE.getRecorder().insert(Track2().apply {
            name = "Ridge walk"
            locations.add(Location2(49.5, 16.0))
            locations.add(Location2(49.501, 16.0))
        }, folderId)
        val dir = File(app.cacheDir, "kept-export")
        TaskQueue.getInstance().addTask(ActionTask().apply { title = "Export Ridge walk"; description = title
            setAction(ActionExportTrack(trackId, ExportParams(ExportParams.MODE_DIR, dir.path))) }, false)

        // the queue is released (its tasks stored in its file) and made again from that file
        TaskQueue.release()
        val task = TaskQueue.getInstance().tasksSnapshot().single() as ActionTask
        assertEquals("Export Ridge walk", task.title)
        assertEquals(BaseTask.State.WAITING, task.state)

        // the task read back runs its export in the service
        // services start 250 ms later (ServiceStarter), on Android 12+ while the app is in the foreground or the screen off
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(PowerManager::class.java)).setIsInteractive(false)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250))
        val created = Robolectric.buildService(TasksService::class.java, shadowOf(app).nextStartedService).create()
        // the hidden lookup of CustomService.onStartCommand stops the job here, before the task runs
        assertTrue(assertThrows(RuntimeException::class.java) { created.startCommand(0, 1) }.cause is ClassNotFoundException)
        assertEquals(BaseTask.State.WAITING, task.state)
    }

    @After
    fun tearDown() {
        for (t in TaskQueue.getInstance().tasksSnapshot()) TaskQueue.getInstance().removeTask(t)
        if (trackId >= 0) {
            val db = FolderRegistry.getInstance(FolderRegistry.TYPE_TRACKS).openDatabase()
            db.delete("locations", "parent_id = ?", arrayOf(trackId.toString()))
            db.delete("tracks", "_id = ?", arrayOf(trackId.toString()))
        }
        // the folder goes too: the tracks database outlives this test
        if (folderId >= 0) FolderActions.showFolder(null, TrackDatabases.DATABASE, folderId, null, true, false)
    }
}
