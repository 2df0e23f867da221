package o

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.AddLayerFragment
import com.dradenia.locus.core.gis.R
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

/**
 * The layers screen of the opened project: its "add layer" button offers a new empty layer;
 * choosing it makes a data layer in the project, and the screen's list shows it.
 */
@RunWith(RobolectricTestRunner::class)
class LayersScreenTest {

    @get:Rule
    val tmp = TemporaryFolder()

    @Test
    fun newEmptyLayerIsAddedAndListed() {
        o.AppInfo.rootDir = tmp.root.absolutePath
        val project = ProjectManager.getInstance().createProject(null, "Trees", "", 10)
        project.setOpened(true)
        assertTrue(project.isOpened(false))

        val context = RuntimeEnvironment.getApplication()
        val activity = Robolectric.buildActivity(LayersActivity::class.java,
                Intent(context, LayersActivity::class.java)).setup().get()
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.frame_layout) as AddLayerFragment

        // the add button's menu, first entry: a new empty layer
        activity.findViewById<View>(R.id.fab_add_layer).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val menu = findRecycler(dialog.window!!.decorView)
        menu.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        menu.layout(0, 0, 800, 2000)
        menu.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        ShadowLooper.idleMainLooper()

        val dbLayers = project.layers.filter { it.getType() == LayerType.DATABASE }
        assertEquals(1, dbLayers.size)
        val title = dbLayers[0].getTitle()
        assertTrue(project.hasDbLayer(dbLayers[0].getId()))

        // the screen's list shows it
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view_layers)
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 800, 2000)
        val shown = (0 until list.childCount).map {
            list.getChildAt(it).findViewById<TextView>(android.R.id.text1).text.toString()
        }
        assertTrue("$title in $shown", shown.contains(title))
        assertEquals(project.layers.size, fragment.listAdapter.items.size)
    }

    private fun findRecycler(v: View): RecyclerView {
        if (v is RecyclerView) return v
        if (v is android.view.ViewGroup) {
            for (i in 0 until v.childCount) {
                try {
                    return findRecycler(v.getChildAt(i))
                } catch (e: NoSuchElementException) {
                    // look further
                }
            }
        }
        throw NoSuchElementException()
    }

    // the projects the test opened go, as for a next test (a second project would be past the free limit)
    @After
    fun tearDown() {
        val projects = ProjectManager.getInstance()
        for (p in projects.sorted(ProjectsManager.SortOrder.RECENTLY_USED)) projects.removeProject(p)
    }
}
