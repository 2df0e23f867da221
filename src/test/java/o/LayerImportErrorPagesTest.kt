package o

import android.content.Intent
import android.widget.Button
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import app.LayerImportActivity
import com.dradenia.locus.core.gis.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * The layer import screen's error pages: a shapefile whose dbf can't be read in its charset shows
 * the encoding page ([EncodingFragment]), whose button reads it again in the charset picked, invalid
 * characters ignored, and the charset is stored with the new layer; a shapefile whose scheme can't
 * be read shows the text page ([ErrorTextFragment]).
 */
@RunWith(RobolectricTestRunner::class)
class LayerImportErrorPagesTest {

    @get:Rule
    val tmp = TemporaryFolder()

    @Test
    fun wrongCharsetShowsEncodingPageAndPickedCharsetIsStored() {
        val dir = tmp.newFolder("data")
        val shp = writeShp(dir, "park")
        // the cpg says UTF-8, but the field name is in Latin-1 ("Höhe")
        File(dir, "park.cpg").writeText("UTF-8")
        writeDbf(File(dir, "park.dbf"), byteArrayOf('H'.code.toByte(), 0xF6.toByte(), 'h'.code.toByte(), 'e'.code.toByte()))

        val screen = openImport(shp.absolutePath)
        val pager = screen.findViewById<ViewPager>(R.id.view_pager)
        assertEquals(1, pager.adapter!!.count)
        val page = screen.supportFragmentManager.fragments.single { it is EncodingFragment }
        assertEquals(Charsets.UTF_8, screen.defaultCharset())

        page.requireView().findViewById<Button>(R.id.button_ignore).performClick()
        ShadowLooper.idleMainLooper()

        assertEquals(4, screen.findViewById<ViewPager>(R.id.view_pager).adapter!!.count)
        assertEquals(Charsets.UTF_8, screen.viewModel.layer().charset())
        assertEquals(listOf("Hhe"), screen.viewModel.layer().shapeData()!!.getAttributes(false).map { it.getName() })
    }

    @Test
    fun unreadableSchemeShowsTextPage() {
        val dir = tmp.newFolder("data")
        // not a shapefile: its header is cut short and its dbf is missing
        val shp = File(dir, "broken.shp").apply { writeBytes(ByteArray(10)) }

        val screen = openImport(shp.absolutePath)
        assertEquals(1, screen.findViewById<ViewPager>(R.id.view_pager).adapter!!.count)
        val page = screen.supportFragmentManager.fragments.single { it is ErrorTextFragment }
        val text = page.requireView().findViewById<TextView>(R.id.text_view_text_message).text.toString()
        assertTrue(text, text.contains(AppInfo.appName()))
    }

    @After
    fun tearDown() {
        val projects = ProjectManager.getInstance()
        for (p in projects.sorted(ProjectsManager.SortOrder.RECENTLY_USED)) projects.removeProject(p)
    }

    /** The layers screen of an opened project starts the import of [path], as its file picker does. */
    private fun openImport(path: String): LayerImportActivity {
        o.AppInfo.rootDir = tmp.newFolder("root").absolutePath
        val project = ProjectManager.getInstance().createProject(null, "Park", "", 10)
        project.setOpened(true)
        val context = RuntimeEnvironment.getApplication()
        val layers = Robolectric.buildActivity(LayersActivity::class.java,
                Intent(context, LayersActivity::class.java)).setup().get()
        LayerImportActivity.startImport(layers, project, path)
        val started = shadowOf(layers).nextStartedActivity
        val screen = Robolectric.buildActivity(LayerImportActivity::class.java, started).setup().get()
        ShadowLooper.idleMainLooper()
        return screen
    }

    /** A point shapefile with one point (the scheme's reader needs a geometry). */
    private fun writeShp(dir: File, name: String): File {
        val header = ByteBuffer.allocate(128)
        header.order(ByteOrder.BIG_ENDIAN).putInt(0, 9994).putInt(24, 64).putInt(100, 1).putInt(104, 10)
        header.order(ByteOrder.LITTLE_ENDIAN).putInt(28, 1000).putInt(32, 1).putInt(108, 1)
                .putDouble(112, 14.4).putDouble(120, 50.1)
        return File(dir, "$name.shp").apply { writeBytes(header.array()) }
    }

    /** A dbf with one text field named [fieldName] and no records. */
    private fun writeDbf(file: File, fieldName: ByteArray) {
        val buf = ByteBuffer.allocate(32 + 32 + 1 + 1).order(ByteOrder.LITTLE_ENDIAN)
        buf.put(0, 3)
        buf.putInt(4, 0)
        buf.putShort(8, 65)
        buf.putShort(10, 11)
        for (i in fieldName.indices) buf.put(32 + i, fieldName[i])
        buf.put(32 + 11, 'C'.code.toByte())
        buf.put(32 + 16, 10)
        buf.put(64, 0x0D)
        buf.put(65, 0x1A)
        file.writeBytes(buf.array())
    }
}
