package o

import android.os.Looper
import androidx.appcompat.app.AlertDialog
import com.dradenia.locus.core.gis.R
import com.dradenia.locus.gis.core.MainActivityGis
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.util.Locale

/**
 * The main screen's dashboard (MacPanelDashboard): an item tapped opens its choose-item dialog, the
 * value chosen there (longitude) is shown by the item for the location handed to the main drawer.
 */
@RunWith(RobolectricTestRunner::class)
class DashboardTest {

    @Test
    fun chosenItemShowsValueOfLocation() {
        val main = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()
        val item = main.findViewById<DashboardItemView>(R.id.dashboard_item_view_03)

        // the item's choose-item dialog: pick the longitude
        item.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        val adapter = dialog.listView.adapter
        val row = (0 until adapter.count).first { (adapter.getItem(it) as ListItem).id.toInt() == DashboardValueFactory.LONGITUDE }
        dialog.listView.performItemClick(null, row, row.toLong())
        shadowOf(Looper.getMainLooper()).idle()

        // a location handed to the main screen's drawer
        GeometryDrawer.main.start(GeometryDrawer.Type.POINT)
        GeometryDrawer.main.addPoint(MapPoint(49.5, 16.25))
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(String.format(Locale.getDefault(), "%.6f°", 16.25), item.getValue().toString())
    }

    @After
    fun tearDown() {
        GeometryDrawer.main.clear()
        DashboardItem("KEY_I_MAC_PANEL_DASHBOARD_DIV_03", DashboardValues.primary().id).save(DashboardValues.primary().id)
        val projects = ProjectManager.getInstance()
        for (p in projects.sorted(ProjectsManager.SortOrder.RECENTLY_USED)) projects.removeProject(p)
    }
}
