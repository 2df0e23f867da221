package o

import android.content.Intent
import android.view.Menu
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.LayerDb
import app.ReservedColumn
import common.CustomDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

/**
 * The layers screen's multi-select (LayersMultiSelectDialog from the screen's action): Export
 * with no layer checked opens no menu and asks for a layer; "select all" checks every data layer
 * when one is not checked and clears them all when all are; a project without the right to export
 * offers its export menu with every entry disabled.
 */
@RunWith(RobolectricTestRunner::class)
class LayersMultiSelectRulesTest {

    @get:Rule
    val tmp = TemporaryFolder()

    private lateinit var project: Project

    @Before
    fun setUp() {
        o.AppInfo.rootDir = tmp.newFolder("root").absolutePath
        tearDown()
        project = ProjectManager.getInstance().createProject(null, "Park", "", 10)
        project.setOpened(true)
        listOf("trees", "paths").forEach { id ->
            val scheme = LayerScheme()
            scheme.setIdColumn(ReservedColumn.ID.name)
            scheme.addAttribute(SchemeAttribute("name", "Name", AttributeType.STRING))
            scheme.addGeometry(ReservedColumn.GEOMETRY.name, GeometryType.POINT)
            val layer = LayerDb(id = id, layerId = id, scheme = scheme)
            project.getDb().refreshLayer(layer)
            project.updateLayerDb(layer)
        }
    }

    @Test
    fun exportWithNoLayerCheckedAsksForOne() {
        val select = openMultiSelect()
        select.window!!.decorView.findViewWithTag<View>(1).performClick()
        ShadowLooper.idleMainLooper()

        assertNull(shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow)
        assertEquals("Select at least one layer", ShadowToast.getTextOfLatestToast())
        assertTrue(select.isShowing)
    }

    @Test
    fun selectAllChecksEveryLayerOrClearsThemAll() {
        val select = openMultiSelect()
        val list = list(select)
        list.findViewHolderForAdapterPosition(rowOf("paths"))!!.itemView.performClick()
        assertEquals(listOf(false, true), checked(list))

        select.window!!.decorView.findViewWithTag<View>(0).performClick()
        assertEquals(listOf(true, true), checked(list))
        select.window!!.decorView.findViewWithTag<View>(0).performClick()
        assertEquals(listOf(false, false), checked(list))

        select.window!!.decorView.findViewWithTag<View>(1).performClick()
        ShadowLooper.idleMainLooper()
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow)
    }

    @Test
    fun projectWithoutExportRightOffersNoExport() {
        project.setPermission(Project.Permission.READ)
        val select = openMultiSelect()
        list(select).findViewHolderForAdapterPosition(rowOf("trees"))!!.itemView.performClick()
        select.window!!.decorView.findViewWithTag<View>(1).performClick()
        ShadowLooper.idleMainLooper()

        val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
        val menu = laidOut(popup.contentView as RecyclerView)
        val rows = (0 until menu.adapter!!.itemCount).mapNotNull { menu.findViewHolderForAdapterPosition(it)?.itemView }
        assertTrue(rows.size >= 2)
        assertTrue(rows.none { it.isEnabled })
    }

    private fun rowOf(id: String): Int = project.layers.indexOfFirst { it.getId() == id }

    /** Checked state of the two data layers, in the project's order of trees and paths. */
    private fun checked(list: RecyclerView): List<Boolean> {
        val adapter = list.adapter as MenuAdapter
        return listOf("trees", "paths").map { adapter.getItem(rowOf(it), false)!!.isChecked }
    }

    /** The layers screen's multi-select action, as its menu calls it. */
    private fun openMultiSelect(): CustomDialog {
        val layers = Robolectric.buildActivity(LayersActivity::class.java,
                Intent(RuntimeEnvironment.getApplication(), LayersActivity::class.java)).setup().get()
        layers.onOptionsItemSelected(RoboMenuItem(Menu.NONE))
        ShadowLooper.idleMainLooper()
        return ShadowDialog.getLatestDialog() as CustomDialog
    }

    private fun list(select: CustomDialog): RecyclerView =
            laidOut(select.findViewById(com.dradenia.locus.core.gis.R.id.list_view)!!)

    private fun laidOut(list: RecyclerView): RecyclerView {
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 800, 2000)
        return list
    }

    @After
    fun tearDown() {
        val projects = ProjectManager.getInstance()
        for (p in projects.sorted(ProjectsManager.SortOrder.RECENTLY_USED)) projects.removeProject(p)
    }
}
