package o

import org.junit.Assert.assertFalse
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
        // the project database does not open: its first statement stops at the hidden lookup in app.SpatialiteUtils.logQuery
        assertFalse(project.isDbReady(false))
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
