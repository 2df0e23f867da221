package o

import android.widget.EditText
import android.widget.LinearLayout
import app.LayerDb
import app.ReservedColumn
import com.dradenia.locus.gis.core.MainActivityGis
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/**
 * A feature of a layer of the open project, opened on the feature screen as the code opens it
 * (ItemDetailActivity.start with the feature's DbItem), shows its attribute value; the edit
 * button switches the screen to edit mode, the value is changed and saved with the Save button,
 * and reads back from the layer's table in the project database.
 */
@RunWith(RobolectricTestRunner::class)
class FeatureAttributesEditTest {

    @Before
    fun setUp() = removeProjects()

    @Test
    fun attributeValueEditedAndSaved() {
        val main = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()
        removeProjects()

        // a project with a layer of trees and one tree in it
        val project = ProjectManager.getInstance().createProject(null, "Trees", "", 10)
        project.setOpened(true)
        val scheme = LayerScheme()
        scheme.setIdColumn(ReservedColumn.ID.name)
        scheme.addAttribute(SchemeAttribute("name", "Name", AttributeType.STRING))
        scheme.addGeometry(ReservedColumn.GEOMETRY.name, GeometryType.POINT)
        project.updateLayerDb(LayerDb(id = "trees", layerId = "Trees", scheme = scheme))
        val layer = project.getLayerDb("trees")
        val tree = GeoItem()
        tree.setValue("name", "Oak")
        tree.geometry = MapContext(Coordinate(14.42, 50.08))
        assertTrue(project.insertItem(layer, tree))

        // opened as the code opens a feature
        ItemDetailActivity.start(main, DbItem(layer, project.getDb().loadItem(layer, tree.id)!!))
        val screen = Robolectric.buildActivity(ItemDetailActivity::class.java,
                shadowOf(main).nextStartedActivity).setup().get()
        ShadowLooper.idleMainLooper()
        val name = screen.findViewById<LinearLayout>(com.dradenia.locus.core.R.id.linear_layout)
                .findViewsOf(EditText::class.java).single()
        assertEquals("Oak", name.text.toString())

        // edit button (the bar's second: map, edit, geometry, guide, delete), new value, Save
        screen.findViewById<ButtonsBar>(com.dradenia.locus.core.gis.R.id.buttons_bar).getChildAt(1).performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(name.isEnabled)
        name.setText("Maple")
        val buttons = screen.findViewById<ButtonsPanel>(com.dradenia.locus.core.gis.R.id.panel_buttons)
        buttons.getChildAt(0).performClick()
        ShadowLooper.idleMainLooper()

        assertEquals("Maple", project.getDb().loadItem(layer, tree.id)!!.getValue("name"))
        assertEquals("Maple", name.text.toString())
    }

    private fun <T> android.view.ViewGroup.findViewsOf(type: Class<T>): List<T> {
        val found = ArrayList<T>()
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (type.isInstance(child)) found.add(type.cast(child)!!)
            if (child is android.view.ViewGroup) found.addAll(child.findViewsOf(type))
        }
        return found
    }

    @After
    fun tearDown() = removeProjects()

    private fun removeProjects() {
        val projects = ProjectManager.getInstance()
        for (p in projects.sorted(ProjectsManager.SortOrder.RECENTLY_USED)) projects.removeProject(p)
    }
}
