package o

import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.view.ContextThemeWrapper
import com.dradenia.locus.core.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The map's control buttons (`MapFabPanel` on the `view_fab_panel_map` panel, attached to a map
 * content as the store's map preview attaches it): the zoom buttons change the zoom only while
 * the panel's zoom is turned on (`setRotateEnabled(true)`), a step at a time and never beyond the
 * map's zoom range; the map's "no more zoom" flags disable a button only then; the rotate button
 * turns a still map to turning with the heading; the centre button starts following the location.
 */
@RunWith(RobolectricTestRunner::class)
class MapFabControlRulesTest {

    private val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(),
            com.google.android.material.R.style.Theme_MaterialComponents_Light)
    private val view: View = LayoutInflater.from(context).inflate(R.layout.view_fab_panel_map, null)
    private val content = MapContent().apply {
        setViewSize(800, 600)
        setCenter(Location2(50.0, 14.0))
    }
    private val panel = MapFabPanel(view).attach(content)
    private val zoomIn: View = view.findViewById(R.id.floating_action_button_zoom_in)
    private val zoomOut: View = view.findViewById(R.id.floating_action_button_zoom_out)

    @Test
    fun zoomButtonsStepOnlyWhileTurnedOnAndWithinRange() {
        content.zoom = 10
        // shown (as the store's preview shows them) but not turned on: a click changes nothing
        panel.setExpanded(true)
        zoomIn.performClick()
        assertEquals(10, content.zoom)

        panel.setRotateEnabled(true)
        assertEquals(View.VISIBLE, zoomIn.visibility)
        zoomIn.performClick()
        assertEquals(11, content.zoom)
        zoomOut.performClick()
        zoomOut.performClick()
        assertEquals(9, content.zoom)

        content.zoom = MapContent.MAX_ZOOM
        zoomIn.performClick()
        assertEquals(MapContent.MAX_ZOOM, content.zoom)
        content.zoom = MapContent.MIN_ZOOM
        zoomOut.performClick()
        assertEquals(MapContent.MIN_ZOOM, content.zoom)

        // turned off: the buttons go and clicks change nothing
        panel.setRotateEnabled(false)
        assertEquals(View.GONE, zoomIn.visibility)
        assertEquals(View.GONE, zoomOut.visibility)
        content.zoom = 12
        zoomIn.performClick()
        assertEquals(12, content.zoom)
    }

    @Test
    fun zoomLimitFlagsDisableButtonsOnlyWhileTurnedOn() {
        panel.onEnabledChanged(true, true)
        assertTrue(zoomIn.isEnabled)
        assertTrue(zoomOut.isEnabled)

        panel.setRotateEnabled(true)
        panel.onEnabledChanged(true, false)
        assertFalse(zoomIn.isEnabled)
        assertTrue(zoomOut.isEnabled)
        panel.onEnabledChanged(false, true)
        assertTrue(zoomIn.isEnabled)
        assertFalse(zoomOut.isEnabled)
    }

    @Test
    fun rotateAndCentreButtons() {
        content.rotationState().mode = MapCamera.RotateMode.DISABLED
        view.findViewById<View>(R.id.floating_action_button_rotate).performClick()
        assertEquals(MapCamera.RotateMode.AUTO, content.rotationState().mode)

        content.locationMode = MapContent.LocationMode.FREE
        assertFalse(content.trackingState().isActive)
        view.findViewById<View>(R.id.floating_action_button_center).performClick()
        assertTrue(content.trackingState().isActive)
    }
}
