package o

import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import app.MapPickerLauncher
import com.dradenia.locus.core.R
import com.dradenia.locus.gis.core.MainActivityGis
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

/**
 * The map manager's add-maps picker, "available maps": the dialog lists the online maps with their
 * visibility; a map unticked there is no longer offered, and the manager's list drops it.
 */
@RunWith(RobolectricTestRunner::class)
class MapManagerAvailableMapsTest {

    @Test
    fun mapUntickedInAvailableMapsLeavesTheList() {
        MapProviderRegistry.reset()
        val osm = MapProviderRegistry.getProvider(10)!!
        val main = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()
        MapPickerLauncher.launch(main, -1L)
        val screen = Robolectric.buildActivity(MapManagerActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        ShadowLooper.idleMainLooper()
        assertTrue(names(screen).contains(osm.getFullName()))

        // add button, "available maps"
        screen.findViewById<View>(R.id.fab_add_map).performClick()
        val picker = ShadowDialog.getLatestDialog() as AlertDialog
        val entries = picker.listView.adapter
        val available = (0 until entries.count).first { entries.getItem(it).toString().trim() == screen.getString(R.string.available_maps) }
        picker.listView.performItemClick(null, available, 0L)
        ShadowLooper.idleMainLooper()
        val dialog = screen.supportFragmentManager.findFragmentByTag("DIALOG_TAG_ONLINE_MAPS_LIST") as DialogFragment
        val root = dialog.requireDialog().window!!.decorView
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        root.layout(0, 0, 480, root.measuredHeight)

        // the map's row is ticked; unticked, the map is hidden and the list shows the maps again
        val row = boxes(root).first { it.text.toString() == osm.getFullName() }
        assertTrue(row.isChecked)
        row.performClick()
        ShadowLooper.idleMainLooper()

        assertFalse(osm.isVisible())
        assertFalse(MapProviderRegistry.getItems(true).contains(osm))
        assertFalse(names(screen).contains(osm.getFullName()))
    }

    private fun names(screen: MapManagerActivity): List<String> {
        val list = screen.findViewById<RecyclerView>(R.id.recycler_view)
        return (0 until list.adapter!!.itemCount).map { (list.adapter as MapProviderAdapter).getItem(it).toString() }
    }

    private fun boxes(v: View): List<CheckBox> {
        if (v is CheckBox) return listOf(v)
        if (v is ViewGroup) return (0 until v.childCount).flatMap { boxes(v.getChildAt(it)) }
        return emptyList()
    }

    @After
    fun tearDown() {
        MapProviderRegistry.reset()
        for (p in ProjectManager.getInstance().sorted(ProjectsManager.SortOrder.RECENTLY_USED)) {
            ProjectManager.getInstance().removeProject(p)
        }
    }
}
