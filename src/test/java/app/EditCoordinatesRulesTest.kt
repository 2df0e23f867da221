package app

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import com.dradenia.locus.core.R
import o.AppSettings
import o.Location2
import o.ProjectionItem
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

/**
 * What the coordinates editor (`EditCoordinatesActivity`) accepts on OK: a latitude or longitude
 * of 0 and an unreadable altitude are refused with their message and the editor stays open; an
 * emptied altitude is left out of the result and one of 0 comes back as none; the result is read
 * back only with both coordinates; the coordinate system used last is reopened (the first one
 * when it is gone), its degrees, minutes and seconds fields splitting a southern, western point;
 * a typed position outlives the editor's recreation (a turn of the device).
 */
@RunWith(RobolectricTestRunner::class)
class EditCoordinatesRulesTest {

    private val lastSystemKey = "KEY_I_GET_COORDINATES_LAST_INDEX"

    @After
    fun tearDown() {
        AppSettings.getInstance().remove(lastSystemKey)
    }

    // the editor as the program starts it for [location]
    private fun open(location: Location2): EditCoordinatesActivity {
        val caller = Robolectric.buildActivity(Activity::class.java).setup().get()
        EditCoordinatesActivity.start(caller, 20071, "Move", location)
        val started = shadowOf(caller).nextStartedActivityForResult
        val editor = Robolectric.buildActivity(EditCoordinatesActivity::class.java, started.intent).setup().get()
        ShadowLooper.idleMainLooper()
        return editor
    }

    private fun fields(editor: Activity): List<EditText> {
        val panel = editor.findViewById<ViewGroup>(R.id.linear_layout_coordinates).getChildAt(0) as ViewGroup
        return edits(panel)
    }

    private fun edits(v: android.view.View): List<EditText> = when (v) {
        is EditText -> listOf(v)
        is ViewGroup -> (0 until v.childCount).flatMap { edits(v.getChildAt(it)) }
        else -> emptyList()
    }

    private fun ok(editor: Activity) {
        editor.window.decorView.findViewWithTag<Button>(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
    }

    private fun altitude(editor: Activity) = editor.findViewById<EditText>(R.id.edit_text_z)

    @Test
    fun zeroLatitudeOrLongitudeIsRefused() {
        val editor = open(Location2(50.0, 14.5))
        val (lat, lon) = fields(editor)

        lat.setText("0")
        ok(editor)
        assertEquals(editor.getString(R.string.incorrect_latitude), ShadowToast.getTextOfLatestToast())
        assertFalse(editor.isFinishing)

        lat.setText("N 50.0")
        lon.setText("0")
        ok(editor)
        assertEquals(editor.getString(R.string.incorrect_longitude), ShadowToast.getTextOfLatestToast())
        assertFalse(editor.isFinishing)
    }

    @Test
    fun unreadableAltitudeIsRefusedEmptiedOneLeftOutZeroOneNone() {
        val editor = open(Location2(50.0, 14.5))
        altitude(editor).setText("12 m")
        ok(editor)
        assertEquals(editor.getString(R.string.incorrect_altitude), ShadowToast.getTextOfLatestToast())
        assertFalse(editor.isFinishing)

        altitude(editor).setText("")
        ok(editor)
        assertTrue(editor.isFinishing)
        val result = shadowOf(editor).resultIntent
        assertFalse(result.hasExtra("alt"))
        assertEquals(50.0, result.getDoubleExtra("lat", 0.0), 1e-6)

        val zero = open(Location2(50.0, 14.5))
        altitude(zero).setText("0")
        ok(zero)
        assertTrue(zero.isFinishing)
        assertTrue(shadowOf(zero).resultIntent.getDoubleExtra("alt", 1.0).isNaN())

        val high = open(Location2(50.0, 14.5))
        altitude(high).setText("-12.5")
        ok(high)
        assertEquals(-12.5, shadowOf(high).resultIntent.getDoubleExtra("alt", 1.0), 1e-9)
    }

    @Test
    fun typedPositionSurvivesTheEditorsRecreation() {
        val caller = Robolectric.buildActivity(Activity::class.java).setup().get()
        EditCoordinatesActivity.start(caller, 20071, "Move", Location2(50.0, 14.5))
        val controller = Robolectric.buildActivity(EditCoordinatesActivity::class.java,
                shadowOf(caller).nextStartedActivityForResult.intent).setup()
        ShadowLooper.idleMainLooper()
        fields(controller.get())[0].setText("N 50.25")

        // turning the device recreates the editor
        controller.recreate()
        ShadowLooper.idleMainLooper()
        val editor = controller.get()
        ok(editor)
        assertTrue(editor.isFinishing)
        assertEquals(50.25, shadowOf(editor).resultIntent.getDoubleExtra("lat", 0.0), 1e-9)
        assertEquals(14.5, shadowOf(editor).resultIntent.getDoubleExtra("lon", 0.0), 1e-9)
    }

    @Test
    fun resultIsReadOnlyWithBothCoordinates() {
        assertNull(EditCoordinatesActivity.parseResult(null))
        assertNull(EditCoordinatesActivity.parseResult(Intent().putExtra("lat", 50.0)))
        assertNull(EditCoordinatesActivity.parseResult(Intent().putExtra("lat", 0.0).putExtra("lon", 14.5)))

        val point = EditCoordinatesActivity.parseResult(Intent().putExtra("name", "P")
                .putExtra("lat", 50.0).putExtra("lon", 14.5).putExtra("alt", 235.5))
        assertNotNull(point)
        assertEquals(50.0, point!!.location.latitude, 1e-9)
        assertEquals(235.5, point.location.altitude, 1e-9)
    }

    @Test
    fun lastCoordinateSystemIsReopenedElseTheFirst() {
        // degrees, minutes and seconds (system 502), used last
        AppSettings.getInstance().put(lastSystemKey, 502)
        val editor = open(Location2(-49.5125, -14.25))
        val spinner = editor.findViewById<Spinner>(R.id.spinner_coordinate_system)
        assertEquals(502L, (spinner.selectedItem as ProjectionItem).id)
        val values = fields(editor).map { it.text.toString().trim() }
        assertEquals(listOf("49", "30", "45.000", "014", "15", "00.000"), values)
        val hemispheres = editor.findViewById<Spinner>(R.id.spinner_n_s).selectedItem.toString() +
                editor.findViewById<Spinner>(R.id.spinner_e_w).selectedItem.toString()
        assertEquals("SW", hemispheres)
        ok(editor)
        assertEquals(-49.5125, shadowOf(editor).resultIntent.getDoubleExtra("lat", 0.0), 1e-9)
        assertEquals(-14.25, shadowOf(editor).resultIntent.getDoubleExtra("lon", 0.0), 1e-9)

        // a system no longer offered: the first one of the list
        AppSettings.getInstance().put(lastSystemKey, 987654)
        val other = open(Location2(50.0, 14.5))
        val first = other.findViewById<Spinner>(R.id.spinner_coordinate_system)
        val firstSystem = (0 until first.adapter.count).map { first.adapter.getItem(it) as ProjectionItem }
                .first { !it.isHeader }
        assertEquals(firstSystem.id, (first.selectedItem as ProjectionItem).id)
    }
}
