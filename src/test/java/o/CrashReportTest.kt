package o

import o.AppInfo
import com.dradenia.locus.gis.core.MainActivityGis
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.io.File

/**
 * Once the program has started (its application, then the main screen, which attaches the
 * application's component, the crash reporter module), an uncaught exception handed to the
 * thread's default handler is stored as a report in logs/crash/ of the root folder, with the
 * exception's message, and the handler set before the start is called too.
 */
@RunWith(RobolectricTestRunner::class)
class CrashReportTest {

    private val original = Thread.getDefaultUncaughtExceptionHandler()
    private var crashDir: File? = null

    @Test
    fun uncaughtExceptionIsStoredAndPassedOn() {
        val passedOn = ArrayList<Throwable>()
        Thread.setDefaultUncaughtExceptionHandler { _, e -> passedOn.add(e) }

        val main = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()
        crashDir = File(AppInfo.ensureRootDir(main), CrashReporterImpl.CRASH_DIR)

        val crash = IllegalStateException("map tile cache broken")
        Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread.currentThread(), crash)

        val reports = crashDir!!.listFiles().orEmpty()
        assertEquals(1, reports.size)
        val text = reports[0].readText()
        assertTrue(text, text.contains("map tile cache broken"))
        assertTrue(text, text.contains("version: "))
        assertEquals(1, passedOn.size)
        assertSame(crash, passedOn[0])
    }

    @After
    fun tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(original)
        crashDir?.deleteRecursively()
        val projects = ProjectManager.getInstance()
        for (p in projects.sorted(ProjectsManager.SortOrder.RECENTLY_USED)) projects.removeProject(p)
    }
}
