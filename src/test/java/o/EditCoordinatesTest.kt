package o

import android.app.Activity
import android.content.DialogInterface
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import app.EditCoordinatesActivity
import com.dradenia.locus.core.R
import com.dradenia.locus.gis.core.MainActivityGis
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/**
 * A point of a line selection on the main map is edited with the point menu's "edit location"
 * action: the coordinates editor opens at the point, a new latitude is typed, and after OK the
 * point stands at the new place.
 */
@RunWith(RobolectricTestRunner::class)
class EditCoordinatesTest {

    @Test
    fun selectionPointIsMovedThroughTheCoordinatesEditor() {
        val main = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()
        val selection = AppContext.mapSession.selection
        selection.selectLine(0, 4f)
        assertTrue(selection.addPoint(Location2(50.0, 14.5)))
        ShadowLooper.idleMainLooper()

        // the point menu's "edit location" action
        selection.editPoint(selection.getPoints()[0])
        val started = shadowOf(main).nextStartedActivityForResult
        assertEquals(20071, started.requestCode)
        val editor = Robolectric.buildActivity(EditCoordinatesActivity::class.java, started.intent).setup().get()
        ShadowLooper.idleMainLooper()

        // the first coordinate system (WGS, x.x°): latitude and longitude fields
        val panel = (editor.findViewById<ViewGroup>(R.id.linear_layout_coordinates)).getChildAt(0) as ViewGroup
        val lat = panel.getChildAt(0) as EditText
        val lon = panel.getChildAt(1) as EditText
        assertEquals(50.0, CoordinateFormatter2.parse(lat.text.toString()), 1e-6)
        assertEquals(14.5, CoordinateFormatter2.parse(lon.text.toString()), 1e-6)
        lat.setText("N 50.25")

        editor.window.decorView.findViewWithTag<Button>(DialogInterface.BUTTON_POSITIVE).performClick()
        assertTrue(editor.isFinishing)
        val result = shadowOf(editor)
        assertEquals(Activity.RESULT_OK, result.resultCode)

        // the result comes back to the main screen and moves the point
        shadowOf(main).receiveResult(started.intent, result.resultCode, result.resultIntent)
        ShadowLooper.idleMainLooper()
        val moved = selection.getPoints()[0].location
        assertEquals(50.25, moved.latitude, 1e-6)
        assertEquals(14.5, moved.longitude, 1e-6)
    }

    @After
    fun tearDown() {
        AppContext.mapSession.selection.disableSelectionMode()
        // the main screen leaves a project behind (free limit: one project)
        val projects = ProjectManager.getInstance()
        for (p in projects.sorted(ProjectsManager.SortOrder.RECENTLY_USED)) projects.removeProject(p)
    }
}
