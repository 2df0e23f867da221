package o

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.LayerDb
import app.ReservedColumn
import com.dradenia.locus.core.gis.R
import com.dradenia.locus.gis.core.MainActivityGis
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

/**
 * The quick layer list of the main screen (o.LayerListQuickFragment), opened in the main screen
 * with the open project's id as the first commit's bottom sheet opens it (app/GisBottomSheet.kt,
 * "LayersDrawer"): it lists the project's layers; a tap on a row hides the layer, and the project
 * file stores it.
 */
@RunWith(RobolectricTestRunner::class)
class LayerListQuickTest {

    @get:Rule
    val tmp = TemporaryFolder()

    @Test
    fun layersListedAndOneHiddenIsStored() {
        o.AppInfo.rootDir = tmp.newFolder("root").absolutePath
        val main = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()
        val manager = ProjectManager.getInstance()
        val project = manager.createProject(null, "Forest", "", 10)
        project.setOpened(true)
        for (name in listOf("Oaks", "Pines")) {
            val scheme = LayerScheme()
            scheme.setIdColumn(ReservedColumn.ID.name)
            scheme.addAttribute(SchemeAttribute("name", "Name", AttributeType.STRING))
            scheme.addGeometry(ReservedColumn.GEOMETRY.name, GeometryType.POINT)
            project.updateLayerDb(LayerDb(id = name.lowercase(), layerId = name, scheme = scheme))
        }

        main.openDrawer(LayerListQuickFragment::class.java, Bundle().apply { putLong("proj_id", project.id) }, false)
        ShadowLooper.idleMainLooper()
        val list = main.findViewById<RecyclerView>(R.id.recycler_view_layers)
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 800, 2000)
        val rows = (0 until list.childCount).map { list.getChildAt(it) }
        val titles = rows.map { it.findViewById<TextView>(android.R.id.text1).text.toString() }
        assertEquals(project.layers.map { it.getTitle() }, titles)
        assertTrue(titles.containsAll(listOf("Oaks", "Pines")))

        // the Pines row's switch hides it
        rows[titles.indexOf("Pines")].performClick()
        ShadowLooper.idleMainLooper()
        assertFalse(project.getLayerDb("pines").isVisible())

        // read back from the project file
        project.setOpened(false)
        manager.reloadProjects()
        val shown = manager.getProject(project.id)!!.layerNames
        assertTrue(shown.toString(), "oaks" in shown && "pines" !in shown)
    }

    // also before: earlier tests may leave projects that put this one past the free limit (export only)
    @Before
    @After
    fun tearDown() {
        val projects = ProjectManager.getInstance()
        for (p in projects.sorted(ProjectsManager.SortOrder.RECENTLY_USED)) projects.removeProject(p)
    }
}
