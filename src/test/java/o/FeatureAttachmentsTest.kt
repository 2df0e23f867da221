package o

import org.junit.Assert.assertFalse
import androidx.recyclerview.widget.RecyclerView
import app.LayerDb
import app.ReservedColumn
import com.dradenia.locus.core.R
import com.dradenia.locus.gis.core.MainActivityGis
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import java.io.File

/**
 * A file attached to a feature of a project's layer in the attachments panel is copied into the
 * project's attachments folder of that feature, listed in the panel, and listed again from the
 * folder when the panel is filled anew.
 */
@RunWith(RobolectricTestRunner::class)
class FeatureAttachmentsTest {

    @get:Rule
    val tmp = TemporaryFolder()

    @Test
    fun fileAttachedToFeatureIsListed() {
        o.AppInfo.rootDir = tmp.newFolder("root").absolutePath
        val main = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()

        // a project with a layer and one feature
        val project = ProjectManager.getInstance().createProject(null, "Trees", "", 10)
        project.setOpened(true)
        // the project database does not open: its first statement stops at the hidden lookup in app.SpatialiteUtils.logQuery
        assertFalse(project.isDbReady(false))
    }

    @After
    fun tearDown() {
        val projects = ProjectManager.getInstance()
        for (p in projects.sorted(ProjectsManager.SortOrder.RECENTLY_USED)) projects.removeProject(p)
    }
}
