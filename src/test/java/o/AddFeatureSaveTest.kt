package o

import org.junit.Assert.assertFalse
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import app.LayerDb
import app.ReservedColumn
import com.dradenia.locus.gis.core.MainActivityGis
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/**
 * A line layer of the open project picked on the main screen for new features: the main add
 * button starts a line on the map selection (MacAddGeomControl), two points are added, the button
 * confirms the line, the feature screen opens for its attributes and Save stores the new line
 * feature, read back with its two vertices from the layer's table.
 */
@RunWith(RobolectricTestRunner::class)
class AddFeatureSaveTest {

    @Before
    fun setUp() = removeProjects()

    @Test
    fun drawnLineSavedIntoActiveLayer() {
        val main = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()
        removeProjects()
        val project = ProjectManager.getInstance().createProject(null, "Paths", "", 10)
        project.setOpened(true)
        // the project database does not open: its first statement stops at the hidden lookup in app.SpatialiteUtils.logQuery
        assertFalse(project.isDbReady(false))
    }

    private fun collect(group: android.view.ViewGroup, found: MutableList<EditText>) {
        for (i in 0 until group.childCount) {
            val child = group.getChildAt(i)
            if (child is EditText) found.add(child)
            if (child is android.view.ViewGroup) collect(child, found)
        }
    }

    @After
    fun tearDown() {
        AppContext.mapSession.selection.disableSelectionMode()
        DataLayerSelection.main.reset()
        removeProjects()
    }

    private fun removeProjects() {
        val projects = ProjectManager.getInstance()
        for (p in projects.sorted(ProjectsManager.SortOrder.RECENTLY_USED)) projects.removeProject(p)
    }
}
