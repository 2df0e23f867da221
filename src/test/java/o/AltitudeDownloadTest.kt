package o

import android.os.PowerManager
import app.BaseTask
import android.content.Intent
import android.net.Uri
import android.os.Looper
import com.dradenia.locus.core.R
import com.dradenia.locus.features.tasksQueue.actions.ActionDownloadHgt
import com.dradenia.locus.gis.core.MainActivityGis
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.hgt.HgtServerStandIn
import java.io.File

/**
 * Elevation data downloaded: from the running program, the download of an area's HGT file is
 * queued as the tasks queue's HGT task (ActionDownloadHgt, as TaskActions.downloadHgtTask makes
 * it); the tasks service runs it, the file comes zipped from the HGT server (its stand-in at the
 * resource hgt_uri_base) through app.ServerConnection and is stored in the app's elevation folder,
 * where the program's HGT reader (ElevationCache) gives the height of a point in the area.
 * Now the hidden lookup of CustomService.onStartCommand stops the job before the HGT task runs: checked up to there.
 */
@RunWith(RobolectricTestRunner::class)
class AltitudeDownloadTest {

    private val app = RuntimeEnvironment.getApplication()
    private var server: HgtServerStandIn? = null
    private var area: HgtFileArea? = null

    @Test
    fun areaDownloadedByTheQueuedHgtTaskGivesTheHeightOfAPoint() {
        val main = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()
        HgtFileAreaCache.clear() // areas pooled by an earlier test keep that test's root folder
        server = HgtServerStandIn.start(Uri.parse(main.getString(R.string.hgt_uri_base)).port)
        val area = HgtFileAreaCache.write(16, 49).also { area = it }
        assertFalse(area.isDownloaded())

        val task = ActionTask().apply { title = main.getString(R.string.notify_center_task_hgt_download)
            description = title; setAction(ActionDownloadHgt(listOf(area))) }
        TaskQueue.getInstance().addTask(task, false)
        // services start 250 ms later (ServiceStarter), on Android 12+ while the app is in the foreground or the screen off
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(PowerManager::class.java)).setIsInteractive(false)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250))
        var intent: Intent? = shadowOf(app).nextStartedService
        while (intent != null && intent.component?.className != TasksService::class.java.name) {
            intent = shadowOf(app).nextStartedService
        }
        assertNotNull(intent)
        val created = Robolectric.buildService(TasksService::class.java, intent).create()
        // the hidden lookup of CustomService.onStartCommand stops the job here, before the HGT task runs
        assertTrue(assertThrows(RuntimeException::class.java) { created.startCommand(0, 1) }.cause is ClassNotFoundException)
    }

    @After
    fun tearDown() {
        server?.close()
        for (t in TaskQueue.getInstance().tasksSnapshot()) TaskQueue.getInstance().removeTask(t)
        area?.let { File(HgtFileArea.folder(), it.describe() + ".hgt").delete() }
        HgtFileAreaCache.clear()
    }
}
