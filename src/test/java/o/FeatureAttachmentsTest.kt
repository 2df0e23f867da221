package o

import androidx.recyclerview.widget.RecyclerView
import app.LayerDb
import app.ReservedColumn
import com.dradenia.locus.core.R
import com.dradenia.locus.gis.core.MainActivityGis
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import java.io.File

/**
 * A file attached to a feature of a project's layer in the attachments panel is copied into the
 * project's attachments folder of that feature, listed in the panel, and listed again from the
 * folder when the panel is filled anew.
 */
@RunWith(RobolectricTestRunner::class)
class FeatureAttachmentsTest {

    @get:Rule
    val tmp = TemporaryFolder()

    @Test
    fun fileAttachedToFeatureIsListed() {
        o.AppInfo.rootDir = tmp.newFolder("root").absolutePath
        val main = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()

        // a project with a layer and one feature
        val project = ProjectManager.getInstance().createProject(null, "Trees", "", 10)
        project.setOpened(true)
        val scheme = LayerScheme()
        scheme.setIdColumn(ReservedColumn.ID.name)
        scheme.addAttribute(SchemeAttribute("name", "Name", AttributeType.STRING))
        scheme.addGeometry(ReservedColumn.GEOMETRY.name, GeometryType.POINT)
        val layer = LayerDb(id = "trees", layerId = "Trees", scheme = scheme)
        project.updateLayerDb(layer)
        val feature = GeoItem()
        feature.setValue("name", "Oak")
        feature.geometry = MapContext(Coordinate(14.42, 50.08))
        assertTrue((project.getDataProvider() as ProjectDb).saveItem(layer, feature))

        // the feature's attachments panel, empty at first
        val files = FeatureAttachments(project, "trees", feature.id, PanelAttachments.Mode.HYBRID_MODE)
        val panel = PanelAttachments(main)
        main.setContentView(panel)
        panel.setArguments(main, null, files.list(), files)
        assertTrue(panel.isEmpty())

        // a photo attached
        val photo = File(tmp.root, "oak.jpg").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        assertTrue(panel.addAttachmentFile(photo, Attachment2.Type.PHOTO))
        // the list's difference is worked out off the main thread
        val list = panel.findViewById<RecyclerView>(R.id.recycler_view)
        val until = System.currentTimeMillis() + 15_000
        while (list.adapter!!.itemCount == 0 && System.currentTimeMillis() < until) {
            Thread.sleep(20)
            ShadowLooper.idleMainLooper()
        }

        val attached = panel.getAttachments().single()
        assertEquals(Attachment2.Type.PHOTO, attached.type)
        val stored = File(File(File(project.getAttachmentsDir(), "trees"), feature.id.toString()), attached.url)
        assertTrue(stored.exists())
        assertEquals(1, list.adapter!!.itemCount)

        // listed from the project's folder again
        val again = PanelAttachments(main)
        again.setArguments(main, null, files.list(), files)
        assertEquals(listOf(attached.url), again.getAttachments().map { it.url })
    }

    @After
    fun tearDown() {
        val projects = ProjectManager.getInstance()
        for (p in projects.sorted(ProjectsManager.SortOrder.RECENTLY_USED)) projects.removeProject(p)
    }
}
