package o

import android.content.ComponentName
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.NavigationHelper
import com.dradenia.locus.core.R
import com.dradenia.locus.features.guidance.gui.navigateTo.NavigateTo
import com.dradenia.locus.gis.core.MainActivityGis
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/**
 * The location picker answers the address picker's request of the navigate-to screen (a point's
 * row): it lists the location sources, and a stored custom place picked there comes back to the
 * screen with its point, name and source.
 */
@RunWith(RobolectricTestRunner::class)
class LocationPickerTest {

    @Test
    fun storedPlacePickedComesBackToTheCaller() {
        val main = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()
        Location.addSource(Track("Cabin", TrackPoint(49.5, 15.25)), "Cabin")
        val cabinId = Location.loadSources().first { it.title == "Cabin" }.id

        // the navigate-to screen's destination row asks for a place
        NavigationHelper.navigateTo(main, 10107, "Point", TrackPoint(50.02, 14.0))
        val nav = Robolectric.buildActivity(NavigateTo::class.java, shadowOf(main).nextStartedActivity).setup().get()
        layout(nav)
        val rows = nav.findViewById<RecyclerView>(R.id.recycler_view_via_points)
        rows.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val pick = shadowOf(nav).nextStartedActivityForResult

        // the location picker answers it and lists the sources
        val info = nav.packageManager.resolveActivity(pick.intent, 0)!!.activityInfo
        assertEquals(LocationPickerActivity::class.java.name, info.name)
        val picker = Robolectric.buildActivity(LocationPickerActivity::class.java,
            Intent(pick.intent).setComponent(ComponentName(info.packageName, info.name))).setup().get()
        layout(picker)
        val grid = findList(picker.window.decorView)!!
        val titles = (0 until grid.adapter!!.itemCount).map {
            (grid.findViewHolderForAdapterPosition(it)!!.itemView as ViewGroup).getChildAt(1).let { t -> (t as TextView).text.toString() }
        }
        assertEquals(11, titles.size)
        assertEquals(picker.getString(R.string.my_location), titles[0])
        assertEquals("Cabin", titles[10])

        // the stored place picked: its point, name and source go back
        grid.findViewHolderForAdapterPosition(10)!!.itemView.performClick()
        assertTrue(picker.isFinishing)
        val result = shadowOf(picker)
        val place = PlaceResultParser.getWaypoint(result.resultCode, result.resultIntent)!!
        assertEquals(49.5, place.location!!.lat, 1e-9)
        assertEquals(15.25, place.location!!.lon, 1e-9)
        assertEquals(cabinId.toInt(), PlaceResultParser.getId(result.resultCode, result.resultIntent))
        shadowOf(nav).receiveResult(pick.intent, result.resultCode, result.resultIntent)
        ShadowLooper.idleMainLooper()
        layout(nav)
        assertEquals("Cabin", (rows.findViewHolderForAdapterPosition(1)!!.itemView as TextView).text.toString())
    }

    private fun findList(view: View): RecyclerView? {
        if (view is RecyclerView) return view
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) findList(view.getChildAt(i))?.let { return it }
        }
        return null
    }

    // the screen's window laid out (the lists' rows made)
    private fun layout(activity: android.app.Activity) {
        repeat(3) {
            ShadowLooper.idleMainLooper()
            val decor = activity.window.decorView
            decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
            decor.layout(0, 0, 1080, 1920)
        }
    }

    @After
    fun tearDown() {
        AppSettings.remove("KEY_BA_LOC_SOURCES")
        val projects = ProjectManager.getInstance()
        for (p in projects.sorted(ProjectsManager.SortOrder.RECENTLY_USED)) projects.removeProject(p)
    }
}
