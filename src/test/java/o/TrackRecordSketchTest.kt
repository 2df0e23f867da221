package o

import android.app.Activity
import android.content.DialogInterface
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import com.dradenia.locus.core.gis.R
import com.dradenia.locus.gis.core.MainActivityGis
import common.CustomDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import java.io.File

/**
 * The recording screen's "draw sketch" attachment (TrackRecordFragment, menu item 101): it starts
 * the sketch screen (DrawCanvasActivity); a stroke drawn there on a blank background and saved is
 * returned as an image file, which the recording screen adds to its attachments.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TrackRecordSketchTest {

    private lateinit var controller: ActivityController<MainActivityGis>
    private var sketch: ActivityController<DrawCanvasActivity>? = null

    // folders the sketch and its attachment are written to, with their files before the test
    private val dirs by lazy {
        listOf(LayerHelper.attachmentsDir, AppDirectories.getDirectory(AppDirectories.Type.TEMP),
                AppDirs.getDirCache(AppDirs.CacheDir.TEMP_V2))
    }
    private val before = HashSet<File>()

    @Test
    fun sketchItemDrawsAndAttachesSketch() {
        dirs.forEach { before.addAll(it.listFiles().orEmpty()) }
        controller = Robolectric.buildActivity(MainActivityGis::class.java).setup()
        val main = controller.get()
        main.openDrawer(TrackRecordFragment::class.java, null, true)
        idle()
        val fragment = main.supportFragmentManager
            .findFragmentByTag(TrackRecordFragment::class.java.name) as TrackRecordFragment
        val panel = fragment.requireView().findViewById<PanelAttachments>(R.id.panel_attachments)
        val count = panel.getAttachments().size

        // the attachment panel's add menu: its "draw sketch" item starts the sketch screen
        panel.findViewById<View>(R.id.image_button_add).performClick()
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        val item = popup.menu.findItem(101)
        assertNotNull(item)
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(item)
        idle()
        val request = shadowOf(main).nextStartedActivityForResult
        assertEquals(DrawCanvasActivity::class.java.name, request.intent.component!!.className)

        // the sketch screen: a blank background, one stroke, saved
        sketch = Robolectric.buildActivity(DrawCanvasActivity::class.java, request.intent).setup()
        val screen = sketch!!.get()
        screen.findViewById<View>(R.id.liv_empty_bg).performClick()
        idle()
        val canvas = screen.findViewById<DrawingView>(R.id.drawing_view)
        assertEquals(View.VISIBLE, canvas.visibility)
        val t = SystemClock.uptimeMillis()
        for ((action, x) in listOf(MotionEvent.ACTION_DOWN to 20f, MotionEvent.ACTION_MOVE to 60f,
                MotionEvent.ACTION_UP to 100f)) {
            val event = MotionEvent.obtain(t, t, action, x, x, 0)
            canvas.dispatchTouchEvent(event)
            event.recycle()
        }
        idle()
        screen.findViewById<View>(R.id.fab_ok).performClick()
        val dialog = ShadowDialog.getLatestDialog() as CustomDialog
        dialog.buttonBar().getButton(DialogInterface.BUTTON_POSITIVE)!!.performClick()
        idle()
        assertTrue(screen.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        val result = shadowOf(screen).resultIntent
        val file = File(result.getStringExtra("exported_file")!!)
        assertTrue(file.isFile)
        // the stroke is on the image: a pixel of the line is not the blank background's white
        val bytes = file.readBytes()
        val image = android.graphics.BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        assertEquals(android.graphics.Color.WHITE, image.getPixel(5, image.height - 5))
        assertFalse(image.getPixel(60, 60) == android.graphics.Color.WHITE)

        // back on the recording screen: the sketch is one more attachment, a photo
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, result)
        idle()
        val attachments = panel.getAttachments()
        assertEquals(count + 1, attachments.size)
        assertEquals(Attachment.Type.PHOTO, attachments.last().type)
    }

    @After
    fun tearDown() {
        ShadowDialog.getLatestDialog()?.dismiss()
        sketch?.let { it.pause().stop().destroy() }
        if (::controller.isInitialized) {
            controller.pause().stop().destroy()
        }
        dirs.forEach { dir -> dir.listFiles().orEmpty().filter { it !in before }.forEach { it.deleteRecursively() } }
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
}
