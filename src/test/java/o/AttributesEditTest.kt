package o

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
import com.dradenia.locus.gis.gui.layerDb.AddEditAttributeDialog
import com.dradenia.locus.gis.gui.layerDb.AttributesFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/**
 * An attribute edited from its row menu ("Edit") on the layer screen's attributes tab (opened as
 * the layers screen opens it): the dialog edits that attribute, and the alias confirmed there is
 * stored with the project.
 */
@RunWith(RobolectricTestRunner::class)
class AttributesEditTest {

    @get:Rule
    val tmp = TemporaryFolder()

    @Test
    fun attributeEditedFromRowMenuIsStored() {
        o.AppInfo.rootDir = tmp.newFolder("root").absolutePath
        val project = ProjectManager.getInstance().createProject(null, "Trees", "", 10)
        project.setOpened(true)
        val scheme = LayerScheme()
        scheme.setIdColumn(ReservedColumn.ID.name)
        scheme.addAttribute(SchemeAttribute("name", "Name", AttributeType.STRING))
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

        // the row's menu button, its "Edit" entry
        val rows = laidOut(attributes.requireView().findViewById(R.id.recycler_view))
        rows.getChildAt(0).findViewById<View>(R.id.image_button_menu).performClick()
        ShadowLooper.idleMainLooper()
        val menu = laidOut(shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView as RecyclerView)
        (0 until menu.childCount).map { menu.getChildAt(it) }
                .first { withText(it, screen.getString(R.string.edit)) }.performClick()
        ShadowLooper.idleMainLooper()

        val dialog = screen.supportFragmentManager.findFragmentByTag("DIALOG_TAG_EDIT_ATTRIBUTE") as AddEditAttributeDialog
        assertEquals("name", dialog.viewModel.attribute.value?.getName())
        assertEquals("Name", dialog.viewModel.description.value)
        dialog.viewModel.description.value = "Tree name"
        dialog.viewModel.confirm(AddEditAttributeDialog.Page.NAME, 1)
        ShadowLooper.idleMainLooper()

        // the project read again from its folder holds the new alias
        val projects = ProjectsManager.getInstance()
        project.closeProject(false)
        projects.reloadProjects()
        val stored = projects.findById(project.id)
        assertNotNull(stored)
        assertNotSame(project, stored)
        val storedScheme = stored!!.getLayerDb("trees").getScheme()!!
        assertEquals("Tree name", storedScheme.getAttribute(storedScheme.indexOfName("name")).getAlias())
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
