package o

import android.app.NotificationManager
import android.content.Context
import android.os.Looper
import androidx.work.ListenableWorker
import androidx.work.WorkManager
import app.AppInitializer
import app.StoreAccounts
import com.dradenia.locus.core.MainApplication
import com.dradenia.locus.features.store.updates.CheckStoreUpdatesWorker
import com.dradenia.locus.gis.core.MainActivityGis
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.store.StoreServerStandIn

/**
 * The program's start schedules the check for store updates; its worker, run as WorkManager runs
 * it, fails while no store user is signed in, and with the store's user signed in (who has bought
 * nothing) it checks the store and shows no update.
 */
@RunWith(RobolectricTestRunner::class)
class CheckStoreUpdatesTest {

    private val app = RuntimeEnvironment.getApplication() as MainApplication

    private val lastCheck = LongPreference("KEY_L_CHECK_STORE_UPDATES_LAST", 0L)

    @Test
    fun startSchedulesCheckAndSignedInUserHasNoUpdates() {
        Robolectric.buildActivity(MainActivityGis::class.java).setup()
        waitFor { AppInitializer.current!!.isSecondaryFinishedOk }
        val work = WorkManager.getInstance(app).getWorkInfosForUniqueWork("checkStoreUpdates").get().single()
        assertTrue(work.tags.contains(CheckStoreUpdatesWorker::class.java.name))

        // no store user: the check can't run
        assertEquals(ListenableWorker.Result.failure(), CheckStoreUpdatesWorker(app, BackupWorkerParams.create()).doWork())

        StoreServerStandIn.start(StoreServerStandIn.DEFAULT_PORT).use {
            // the store's user signs in; the check reads the items bought: none, so no update
            StoreAccounts.instance().logIn { }
            waitFor { AppSettings.getLoggedUser() != null && StoreAccounts.instance().account() != null }
            assertEquals(ListenableWorker.Result.success(), CheckStoreUpdatesWorker(app, BackupWorkerParams.create()).doWork())
            assertNotEquals(0L, lastCheck.resolveValue())
            val notifications = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            assertEquals(0, shadowOf(notifications).allNotifications.size)
        }
    }

    @After
    fun tearDown() {
        StoreAccounts.instance().logOut()
        AppSettings.userProfile = null
        lastCheck.set(0L)
        val projects = ProjectManager.getInstance()
        for (p in projects.sorted(ProjectsManager.SortOrder.RECENTLY_USED)) projects.removeProject(p)
    }

    private fun waitFor(done: () -> Boolean) {
        repeat(1000) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(10)
        }
        throw AssertionError("timed out")
    }
}
