package o

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.AttributesTabFragment
import app.LayerDb
import app.LayerImportActivity
import app.ReservedColumn
import com.dradenia.locus.core.gis.R
import com.dradenia.locus.gis.gui.layerDb.AttributesFragment
import common.CustomDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

/**
 * An attribute removed from its row menu ("Remove", confirmed) on the layer screen's attributes
 * tab (opened as the layers screen opens it): its column is dropped from the layer's table, the
 * list no longer shows it, and the project read again from its folder lacks it.
 */
@RunWith(RobolectricTestRunner::class)
class AttributesRemoveTest {

    @get:Rule
    val tmp = TemporaryFolder()

    @Test
    fun attributeRemovedFromRowMenuIsDropped() {
        o.AppInfo.rootDir = tmp.newFolder("root").absolutePath
        val project = ProjectManager.getInstance().createProject(null, "Trees", "", 10)
        project.setOpened(true)
        val scheme = LayerScheme()
        scheme.setIdColumn(ReservedColumn.ID.name)
        scheme.addAttribute(SchemeAttribute("name", "Name", AttributeType.STRING))
        scheme.addAttribute(SchemeAttribute("height", "Height", AttributeType.INTEGER))
        scheme.addGeometry(ReservedColumn.GEOMETRY.name, GeometryType.POINT)
        project.updateLayerDb(LayerDb(id = "trees", layerId = "Trees", scheme = scheme))

        val layers = Robolectric.buildActivity(LayersActivity::class.java,
                Intent(RuntimeEnvironment.getApplication(), LayersActivity::class.java)).setup().get()
        LayerImportActivity.startDisplay(layers, project, "trees")
        val screen = Robolectric.buildActivity(LayerImportActivity::class.java,
                shadowOf(layers).nextStartedActivity).setup().get()
        ShadowLooper.idleMainLooper()
        screen.findViewById<ViewPager>(R.id.view_pager).currentItem = 1
        ShadowLooper.idleMainLooper()
        val tab = screen.supportFragmentManager.fragments.filterIsInstance<AttributesTabFragment>().single()
        val attributes = tab.childFragmentManager.findFragmentById(R.id.attributes_fragment_container) as AttributesFragment

        // the second row's menu button, its "Remove" entry, confirmed
        val rows = laidOut(attributes.requireView().findViewById(R.id.recycler_view))
        assertEquals(listOf("name", "height"), listed(attributes))
        rows.getChildAt(1).findViewById<View>(R.id.image_button_menu).performClick()
        ShadowLooper.idleMainLooper()
        val menu = laidOut(shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView as RecyclerView)
        (0 until menu.childCount).map { menu.getChildAt(it) }
                .first { withText(it, screen.getString(R.string.remove)) }.performClick()
        ShadowLooper.idleMainLooper()
        (ShadowDialog.getLatestDialog() as CustomDialog).buttonBar().getButton(DialogInterface.BUTTON_POSITIVE)!!.performClick()
        ShadowLooper.idleMainLooper()

        // gone from the list, from the layer's table and from the project read again
        assertEquals(listOf("name"), listed(attributes))
        val table = (project.getDataProvider() as ProjectDb).readScheme("trees")!!
        assertTrue(table.indexOfName("height") < 0)
        assertTrue(table.indexOfName("name") >= 0)
        val projects = ProjectsManager.getInstance()
        project.closeProject(false)
        projects.reloadProjects()
        val stored = projects.findById(project.id)
        assertNotNull(stored)
        assertNotSame(project, stored)
        assertTrue(stored!!.getLayerDb("trees").getScheme()!!.indexOfName("height") < 0)
    }

    /** Names of the attributes the list shows. */
    private fun listed(attributes: AttributesFragment): List<String> {
        val adapter = attributes.requireView().findViewById<RecyclerView>(R.id.recycler_view).adapter as RecyclerAdapterBase
        return (0 until adapter.itemCount).map { (adapter.getItem(it) as SchemeAttribute).getName() }
    }

    private fun laidOut(list: RecyclerView): RecyclerView {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, list.measuredHeight)
        return list
    }

    private fun withText(v: View, text: String): Boolean {
        if (v is TextView && v.text.toString() == text) return true
        if (v is ViewGroup) for (i in 0 until v.childCount) if (withText(v.getChildAt(i), text)) return true
        return false
    }

    @After
    fun tearDown() {
        val projects = ProjectManager.getInstance()
        for (p in projects.sorted(ProjectsManager.SortOrder.RECENTLY_USED)) projects.removeProject(p)
    }
}
