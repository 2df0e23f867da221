package o

import android.app.Activity
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.view.View
import android.widget.ImageButton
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
 * The navigate-to screen: the program opens it from the GPS position to a point
 * (NavigationHelper), the destination row is tapped and a place is picked for it, the compute
 * button starts the guidance to that place on the main screen.
 */
@RunWith(RobolectricTestRunner::class)
class NavigateToTest {

    @Test
    fun navigateToScreenGuidesToChosenPoint() {
        val main = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()
        LocationTracker.update(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 50.0
            longitude = 14.0
            time = System.currentTimeMillis()
            accuracy = 5f
        }, GnssSourceMode.GNSS)

        // the program opens the navigate-to screen: GPS position to a point 2 km north
        NavigationHelper.navigateTo(main, 10107, "Point", TrackPoint(50.02, 14.0))
        val started = shadowOf(main).nextStartedActivity
        assertEquals(NavigateTo::class.java.name, started.component!!.className)
        val nav = Robolectric.buildActivity(NavigateTo::class.java, started).setup().get()
        layout(nav)

        // the destination row asks the place picker; it answers a place 0.01 degrees north
        val list = nav.findViewById<RecyclerView>(R.id.recycler_view_via_points)
        assertEquals(2, list.adapter!!.itemCount)
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val pick = shadowOf(nav).nextStartedActivityForResult
        assertEquals(AddressPicker.ACTION, pick.intent.action)
        shadowOf(nav).receiveResult(pick.intent, Activity.RESULT_OK, Intent()
            .putExtra(AddressPickerData.EXTRA_POINT, TrackPoint(50.01, 14.0).getAsBytes())
            .putExtra(AddressPickerData.EXTRA_NAME, "Target"))
        ShadowLooper.idleMainLooper()

        // compute: the guidance to the picked place runs on the main screen, the screen closes
        nav.findViewById<ImageButton>(R.id.button_compute).performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(nav.isFinishing)
        assertTrue(AppContext.guidance.isGuiding())
        assertEquals(1112.0, AppContext.guidance.activeInfo().distance(), 5.0)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.guidance_panel).visibility)
    }

    // the screen's window laid out (the pager's pages and the list's rows made)
    private fun layout(activity: Activity) {
        repeat(3) {
            ShadowLooper.idleMainLooper()
            val decor = activity.window.decorView
            decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
            decor.layout(0, 0, 1080, 1920)
        }
    }

    // the navigation stops and the projects the main screen made go, as for a next test
    @After
    fun tearDown() {
        NavigationTasks.stopNavigation()
        val projects = ProjectManager.getInstance()
        for (p in projects.sorted(ProjectsManager.SortOrder.RECENTLY_USED)) projects.removeProject(p)
    }
}
