package o

import android.view.View
import com.dradenia.locus.core.R
import com.dradenia.locus.gis.core.MainActivityGis
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

/**
 * On the main map a line selection is started and a point is added by a tap; the undo button of
 * the main screen's add-geometry controls (MacAddGeomControl) removes the point and the redo
 * button brings it back.
 */
@RunWith(RobolectricTestRunner::class)
class MainAddGeomUndoRedoTest {

    @Test
    fun pointAddedOnMainMapIsUndoneAndRedone() {
        val main = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()
        val selection = AppContext.mapSession.selection
        selection.selectLine(0, 4f)
        ShadowLooper.idleMainLooper()

        // a tap on the map adds a point
        val map = main.findViewById<View>(android.R.id.content)
        assertTrue(selection.addPointAt(map.width / 2f, map.height / 2f))
        ShadowLooper.idleMainLooper()
        assertEquals(1, selection.pointCount())

        val undo = main.findViewById<View>(R.id.floating_action_button_undo)
        val redo = main.findViewById<View>(R.id.floating_action_button_redo)
        assertEquals(View.VISIBLE, undo.visibility)

        undo.performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(0, selection.pointCount())
        assertEquals(View.VISIBLE, redo.visibility)

        redo.performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(1, selection.pointCount())
    }

    @After
    fun tearDown() {
        AppContext.mapSession.selection.disableSelectionMode()
        // the main screen leaves a project behind (free limit: one project)
        val projects = ProjectManager.getInstance()
        for (p in projects.sorted(ProjectsManager.SortOrder.RECENTLY_USED)) projects.removeProject(p)
    }
}
