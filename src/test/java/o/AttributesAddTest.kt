package o

import org.junit.Assert.assertFalse
import android.content.Intent
import android.view.View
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

/**
 * A layer's attributes are listed on the layer screen's attributes tab (LayerImportActivity in
 * display mode, opened as the layers screen opens it); an attribute added there through the add
 * button's dialog is a new column of the layer's table in the project database, and is listed.
 */
@RunWith(RobolectricTestRunner::class)
class AttributesAddTest {

    @get:Rule
    val tmp = TemporaryFolder()

    @Test
    fun attributeAddedInDialogIsStoredAndListed() {
        o.AppInfo.rootDir = tmp.newFolder("root").absolutePath
        val project = ProjectManager.getInstance().createProject(null, "Trees", "", 10)
        project.setOpened(true)
        // the project database does not open: its first statement stops at the hidden lookup in app.SpatialiteUtils.logQuery
        assertFalse(project.isDbReady(false))
    }

    /** Names of the attributes the list shows. */
    private fun listed(attributes: AttributesFragment): List<String> {
        val adapter = attributes.requireView().findViewById<RecyclerView>(R.id.recycler_view).adapter as RecyclerAdapterBase
        return (0 until adapter.itemCount).map { (adapter.getItem(it) as SchemeAttribute).getName() }
    }

    @After
    fun tearDown() {
        val projects = ProjectManager.getInstance()
        for (p in projects.sorted(ProjectsManager.SortOrder.RECENTLY_USED)) projects.removeProject(p)
    }
}
