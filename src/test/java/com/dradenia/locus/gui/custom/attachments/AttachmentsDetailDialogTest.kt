package com.dradenia.locus.gui.custom.attachments

import android.widget.EditText
import android.widget.ImageButton
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import app.LayerDb
import app.ReservedColumn
import com.dradenia.locus.core.R
import com.dradenia.locus.gis.core.MainActivityGis
import o.Attachment2
import o.AttributeType
import o.Coordinate
import o.FeatureAttachments
import o.GeoItem
import o.GeometryType
import o.LayerScheme
import o.MapContext
import o.PanelAttachments
import o.ProjectDb
import o.ProjectManager
import o.ProjectsManager
import o.SchemeAttribute
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper
import java.io.File

/**
 * The description of a feature's attachment edited in its detail dialog: a long press on the
 * attachment in the attachments panel (hybrid mode) opens AttachmentsDetailDialogFragment, its edit
 * button opens the description, the second press hands the text to the panel, which keeps it with
 * the attachment.
 */
@RunWith(RobolectricTestRunner::class)
class AttachmentsDetailDialogTest {

    @get:Rule
    val tmp = TemporaryFolder()

    private var screen: ActivityController<MainActivityGis>? = null

    @Test
    fun descriptionEditedInDetailIsKeptByThePanel() {
        o.AppInfo.rootDir = tmp.newFolder("root").absolutePath
        val controller = Robolectric.buildActivity(MainActivityGis::class.java).setup()
        screen = controller
        val main = controller.get()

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

        // the feature's attachments panel with one photo
        val files = FeatureAttachments(project, "trees", feature.id, PanelAttachments.Mode.HYBRID_MODE)
        val panel = PanelAttachments(main)
        main.setContentView(panel)
        panel.setArguments(main, null, files.list(), files)
        val photo = File(tmp.root, "oak.jpg").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        assertTrue(panel.addAttachmentFile(photo, Attachment2.Type.PHOTO))
        val list = panel.findViewById<RecyclerView>(R.id.recycler_view)
        val until = System.currentTimeMillis() + 15_000
        while (list.adapter!!.itemCount == 0 && System.currentTimeMillis() < until) {
            Thread.sleep(20)
            ShadowLooper.idleMainLooper()
        }
        list.measure(0, 0)
        list.layout(0, 0, 1080, 400)

        // a long press on the attachment opens its detail
        val row = list.findViewHolderForAdapterPosition(0)
        assertNotNull(row)
        row!!.itemView.findViewById<ImageButton>(R.id.image_button_gallery_item).performLongClick()
        ShadowLooper.idleMainLooper()
        val detail = main.supportFragmentManager
            .findFragmentByTag("DIALOG_TAG_ATTACHMENTS_DETAIL") as AttachmentsDetailDialogFragment
        val dialog = (detail as DialogFragment).dialog!!
        val desc = dialog.findViewById<EditText>(R.id.edit_text_desc)
        val edit = dialog.findViewById<ImageButton>(R.id.image_button_edit_desc)

        // edit the description and confirm it
        edit.performClick()
        assertTrue(desc.isEnabled)
        desc.setText("Old oak by the road")
        edit.performClick()
        ShadowLooper.idleMainLooper()

        assertEquals("Old oak by the road", panel.getAttachments().single().description)
        detail.dismissAllowingStateLoss()
        ShadowLooper.idleMainLooper()
    }

    @After
    fun tearDown() {
        screen?.let { it.pause().stop().destroy() }
        val projects = ProjectManager.getInstance()
        for (p in projects.sorted(ProjectsManager.SortOrder.RECENTLY_USED)) projects.removeProject(p)
    }
}
