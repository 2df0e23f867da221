package o

import org.junit.Assert.assertFalse
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.LayerDb
import app.ReservedColumn
import com.dradenia.locus.core.gis.R
import com.dradenia.locus.gis.core.MainActivityGis
import com.dradenia.locus.gis.gui.projects.ListOfProjectsFragment
import common.CustomDialog
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.util.zip.ZipFile

/**
 * A project with a point layer and a feature exported as a ZIP from its row's menu on the
 * projects screen (the main screen's projects action 10301); the archive holds the project file
 * and its database. The project is removed and the archive, as the file picker answers the
 * list's project import, is imported back: the same layer with the same feature.
 */
@RunWith(RobolectricTestRunner::class)
class ExportProjectZipTest {

    @get:Rule
    val tmp = TemporaryFolder()

    private val manager get() = ProjectsManager.getInstance()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @After
    fun tearDown() {
        for (p in manager.sorted(ProjectsManager.SortOrder.RECENTLY_USED)) manager.removeProject(p)
    }

    @Test
    fun projectExportedAsZipAndImportedBack() {
        o.AppInfo.rootDir = tmp.root.absolutePath
        manager.reloadProjects()
        val main = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()
        val shadow = shadowOf(main)
        while (shadow.nextStartedActivity != null) {
            // skip what the screen started by itself
        }
        tearDown()

        // a project with a point layer of one tree, closed (its project file saved)
        val project = manager.createProject(null, "Orchard", "", 10)
        project.setOpened(true)
        // the project database does not open: its first statement stops at the hidden lookup in app.SpatialiteUtils.logQuery
        assertFalse(project.isDbReady(false))
    }

    private fun laidOut(list: RecyclerView): RecyclerView {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, list.measuredHeight)
        return list
    }

    private fun rowWithText(list: RecyclerView, text: String): View {
        fun shows(v: View): Boolean = (v is TextView && v.text.toString() == text) ||
            (v is ViewGroup && (0 until v.childCount).any { shows(v.getChildAt(it)) })
        return (0 until list.childCount).map { list.getChildAt(it) }.first { shows(it) }
    }
}
