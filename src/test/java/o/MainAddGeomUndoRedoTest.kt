package o

import android.view.View
import android.widget.ImageView
import com.dradenia.locus.core.R
import com.dradenia.locus.gis.core.MainActivityGis
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.greenrobot.eventbus.EventBus
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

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

    @Test
    fun addPointButtonShowsAddIconWhileMorePointsFit() {
        val main = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()
        val selection = AppContext.mapSession.selection
        // two points allowed, one added and selected (as its "edit location" action selects it)
        selection.selectPoint(0, 2)
        ShadowLooper.idleMainLooper()
        val map = main.findViewById<View>(android.R.id.content)
        assertTrue(selection.addPointAt(map.width / 2f, map.height / 2f))
        // the tap marker's animation ends, so no map task outlives the test
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertEquals(1, selection.pointCount())
        selection.selectedPoint = 0

        EventBus.getDefault().post(Selection.Changed(Selection.Kind(MapSelection.SelectionType.POINT)))
        ShadowLooper.idleMainLooper()

        val add = main.findViewById<ImageView>(com.dradenia.locus.core.gis.R.id.floating_action_button_add_point)
        assertEquals(R.drawable.ic_add_circle, shadowOf(add.drawable).createdFromResId)
    }

    @After
    fun tearDown() {
        AppContext.mapSession.selection.disableSelectionMode()
        // the main screen leaves a project behind (free limit: one project)
        val projects = ProjectManager.getInstance()
        for (p in projects.sorted(ProjectsManager.SortOrder.RECENTLY_USED)) projects.removeProject(p)
    }
}
