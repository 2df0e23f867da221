package o

import android.os.PowerManager
import app.BaseTask
import android.os.Looper
import com.dradenia.locus.features.tasksQueue.actions.ActionExportTrack
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/**
 * Tasks queue: the export of a track, queued as a task, asks for the tasks service; the queue
 * keeps a task over its restart (in its file), still waiting. The service's start stops at the
 * hidden lookup of CustomService.onStartCommand before any task runs (MapDownloadScreenTest).
 */
@RunWith(RobolectricTestRunner::class)
class TasksQueueExportTrackTest {

    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun queuedTrackExportStartsTheTasksService() {
        AppContext.init(app)
        val dir = File(app.cacheDir, "queued-export")

        // the export is queued as its action's task; the queue asks for its service
        val task = ActionTask().apply { title = "Export Ridge walk"; description = title
            setAction(ActionExportTrack(-1L, ExportParams(ExportParams.MODE_DIR, dir.path))) }
        TaskQueue.getInstance().addTask(task, false)
        // services start 250 ms later (ServiceStarter), on Android 12+ while the app is in the foreground or the screen off
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(PowerManager::class.java)).setIsInteractive(false)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250))
        val intent = shadowOf(app).nextStartedService
        assertNotNull(intent)
        assertEquals(TasksService::class.java.name, intent.component!!.className)
    }

    @Test
    fun queuedTrackExportIsKeptOverARestartOfTheQueue() {
        AppContext.init(app)
        val dir = File(app.cacheDir, "kept-export")
        TaskQueue.getInstance().addTask(ActionTask().apply { title = "Export Ridge walk"; description = title
            setAction(ActionExportTrack(-1L, ExportParams(ExportParams.MODE_DIR, dir.path))) }, false)

        // the queue is released (its tasks stored in its file) and made again from that file
        TaskQueue.release()
        val task = TaskQueue.getInstance().tasksSnapshot().single() as ActionTask
        assertEquals("Export Ridge walk", task.title)
        assertEquals(BaseTask.State.WAITING, task.state)
    }

    @After
    fun tearDown() {
        for (t in TaskQueue.getInstance().tasksSnapshot()) TaskQueue.getInstance().removeTask(t)
        shadowOf(app).clearStartedServices()
    }
}
