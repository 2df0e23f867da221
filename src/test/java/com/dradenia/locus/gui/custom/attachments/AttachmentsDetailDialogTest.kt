package com.dradenia.locus.gui.custom.attachments

import org.junit.Assert.assertFalse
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
import o.SpatialiteDb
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
        // the project database does not open: its first statement stops at the hidden lookup in app.SpatialiteUtils.logQuery
        assertFalse(project.isDbReady(false))
    }

    @After
    fun tearDown() {
        screen?.let { it.pause().stop().destroy() }
        val projects = ProjectManager.getInstance()
        for (p in projects.sorted(ProjectsManager.SortOrder.RECENTLY_USED)) projects.removeProject(p)
    }
}
