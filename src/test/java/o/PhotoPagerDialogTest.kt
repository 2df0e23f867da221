package o

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.dradenia.locus.core.R
import com.dradenia.locus.gis.core.MainActivityGis
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.io.File

/**
 * A photo tapped in a point's attachments panel is shown in the photo pager dialog, at that photo.
 */
@RunWith(RobolectricTestRunner::class)
class PhotoPagerDialogTest {

    @get:Rule
    val tmp = TemporaryFolder()

    @Test
    fun photoOfPanelOpensPager() {
        o.AppInfo.rootDir = tmp.newFolder("root").absolutePath
        val main = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()
        val dir = tmp.newFolder("photos")
        File(dir, "a.jpg").writeBytes(byteArrayOf(1, 2, 3))
        File(dir, "b.jpg").writeBytes(byteArrayOf(4, 5, 6))
        val photos = listOf(
            Attachment(File(dir, "a.jpg").absolutePath, "Oak", Attachment.Type.PHOTO),
            Attachment(File(dir, "b.jpg").absolutePath, "Beech", Attachment.Type.PHOTO))
        val panel = PanelAttachments(main)
        main.setContentView(panel)
        panel.setArguments(main, null, photos, object : FilePathProvider(dir) {
            override fun getMode() = PanelAttachments.Mode.READ_ONLY
        }, "Trees")

        // the panel's list is worked out off the main thread
        val list = panel.findViewById<RecyclerView>(R.id.recycler_view)
        val until = System.currentTimeMillis() + 15_000
        while (list.findViewHolderForAdapterPosition(1) == null && System.currentTimeMillis() < until) {
            Thread.sleep(20)
            ShadowLooper.idleMainLooper()
        }

        // tap the second photo
        photoButton(list.findViewHolderForAdapterPosition(1)!!.itemView)!!.performClick()
        ShadowLooper.idleMainLooper()

        val pager = main.supportFragmentManager.findFragmentByTag("DIALOG_TAG_SHOW_IMAGE") as PhotoPagerDialog
        assertTrue(pager.dialog!!.isShowing)
        assertEquals(photos.map { it.url }, pager.attachments.map { it.url })
        assertEquals(1, pager.dialog!!.findViewById<ViewPager>(R.id.view_pager).currentItem)
        assertEquals("Beech", pager.dialog!!.findViewById<TextView>(R.id.text_view_top).text.toString())
    }

    @Test
    fun localFileOfPanelOpensThroughProvider() {
        o.AppInfo.rootDir = tmp.newFolder("root").absolutePath
        val main = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()
        // a file of the app's own folder, which its file provider offers
        val dir = File(main.filesDir, "notes").apply { mkdirs() }
        File(dir, "walk.mp3").writeBytes(byteArrayOf(1, 2, 3))
        val panel = PanelAttachments(main)
        main.setContentView(panel)
        panel.setArguments(main, null, listOf(Attachment(File(dir, "walk.mp3").absolutePath, "Walk", Attachment.Type.AUDIO)),
            object : FilePathProvider(dir) {
                override fun getMode() = PanelAttachments.Mode.READ_ONLY
            }, "Notes")
        val list = panel.findViewById<RecyclerView>(R.id.recycler_view)
        val until = System.currentTimeMillis() + 15_000
        while (list.findViewHolderForAdapterPosition(0) == null && System.currentTimeMillis() < until) {
            Thread.sleep(20)
            ShadowLooper.idleMainLooper()
        }

        photoButton(list.findViewHolderForAdapterPosition(0)!!.itemView)!!.performClick()

        // the viewer gets the file as content with its type and the right to read it
        val view = shadowOf(main).nextStartedActivity
        assertEquals("content", view.data!!.scheme)
        assertEquals("audio/mpeg", view.type)
        assertTrue(view.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
    }

    @Test
    fun pagerWithoutPhotosClosesItself() {
        o.AppInfo.rootDir = tmp.newFolder("root").absolutePath
        val main = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()

        PhotoPagerDialog.show(main, emptyList(), "Trees", 0)
        ShadowLooper.idleMainLooper()

        assertNull(main.supportFragmentManager.findFragmentByTag("DIALOG_TAG_SHOW_IMAGE"))
    }

    /** The button of a photo in the panel's list: the view tagged with its item. */
    private fun photoButton(view: View): View? {
        if (view.tag is AttachmentMediaItem) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) photoButton(view.getChildAt(i))?.let { return it }
        return null
    }
}
