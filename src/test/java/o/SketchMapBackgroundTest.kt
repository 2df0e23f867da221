package o

import android.os.Looper
import android.view.View
import androidx.lifecycle.ViewModelProvider
import app.DrawCanvasViewModel
import com.dradenia.locus.core.gis.R
import com.dradenia.locus.gis.core.MainActivityGis
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowPopupMenu
import java.io.File

/**
 * The sketch screen (the recording screen's "draw sketch" attachment) takes the map as its
 * background: the map screenshot (MapScreenshotGenerator) of the main map at its view's size,
 * saved in the temporary folder (no map is shown at start: the items and scale only).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SketchMapBackgroundTest {

    private lateinit var controller: ActivityController<MainActivityGis>
    private var sketch: ActivityController<DrawCanvasActivity>? = null
    private val shot = File(AppDirectories.getDirectory(AppDirectories.Type.TEMP), "screenshot.png")

    @Test
    fun mapBackgroundIsMapScreenshot() {
        controller = Robolectric.buildActivity(MainActivityGis::class.java).setup()
        val main = controller.get()
        main.openDrawer(TrackRecordFragment::class.java, null, true)
        idle()
        val fragment = main.supportFragmentManager
            .findFragmentByTag(TrackRecordFragment::class.java.name) as TrackRecordFragment
        fragment.requireView().findViewById<PanelAttachments>(R.id.panel_attachments)
            .findViewById<View>(R.id.image_button_add).performClick()
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(101))
        idle()
        val request = shadowOf(main).nextStartedActivityForResult
        sketch = Robolectric.buildActivity(DrawCanvasActivity::class.java, request.intent).setup()
        val screen = sketch!!.get()

        screen.findViewById<View>(R.id.liv_screenshot).performClick()
        idle()
        val model = ViewModelProvider(screen).get(DrawCanvasViewModel::class.java)
        assertEquals(DrawCanvasViewModel.BgType.MAP, model.background.first)
        val image = model.background.second
        assertNotNull(image)
        val map = MapContent.instance
        assertEquals(map.viewWidth, image!!.width)
        assertEquals(map.viewHeight, image.height)
        assertTrue(shot.isFile)
    }

    @After
    fun tearDown() {
        sketch?.let { it.pause().stop().destroy() }
        if (::controller.isInitialized) {
            controller.pause().stop().destroy()
        }
        shot.delete()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
}
