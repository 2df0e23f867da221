package o

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dradenia.locus.core.R
import com.dradenia.locus.gis.core.MainActivityGis
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper

/**
 * The location picker's search source: it opens the search screen, and the place chosen there
 * goes back through the picker to its caller as the search's.
 */
@RunWith(RobolectricTestRunner::class)
class LocationPickerSearchTest {

    private val controllers = ArrayList<ActivityController<out Activity>>()

    @Test
    fun placeFoundBySearchGoesBackToTheCaller() {
        val picker = startPicker()

        // the search source opens the search screen (the online address search)
        pickSource(picker, picker.getString(R.string.search))
        val started = shadowOf(picker).nextStartedActivityForResult
        assertEquals(SearchActivity::class.java.name, started.intent.component!!.className)
        val controller = Robolectric.buildActivity(SearchActivity::class.java, started.intent)
        controllers.add(controller)
        val search = controller.setup().get()
        assertEquals(SearchActivity.TYPE_ADDRESS_ONLINE, search.searchParams.typeId)

        // a found place chosen there closes the search with its place
        search.showWaypoint(ProfileRecord("Old Town Square", TrackPoint(50.0875, 14.4213)))
        assertTrue(search.isFinishing)
        val answer = shadowOf(search)
        assertEquals(Activity.RESULT_OK, answer.resultCode)

        // the picker hands it on to its caller as the search's place
        shadowOf(picker).receiveResult(started.intent, answer.resultCode, answer.resultIntent)
        assertTrue(picker.isFinishing)
        val result = shadowOf(picker)
        val place = AddressPicker.getTrack(result.resultCode, result.resultIntent)!!
        assertEquals(50.0875, place.point.lat, 1e-9)
        assertEquals(14.4213, place.point.lon, 1e-9)
        assertEquals("Old Town Square", place.name)
        assertEquals(10101, AddressPicker.getSource(result.resultCode, result.resultIntent))
    }

    // the location picker started by the address picker's intent
    private fun startPicker(): LocationPickerActivity {
        controllers.add(Robolectric.buildActivity(MainActivityGis::class.java).setup())
        val app = RuntimeEnvironment.getApplication()
        val intent = Intent(AddressPicker.ACTION).setPackage(app.packageName)
        AddressPickerData.AddressRequest(7).addToIntent(intent)
        val info = app.packageManager.resolveActivity(intent, 0)!!.activityInfo
        val controller = Robolectric.buildActivity(LocationPickerActivity::class.java,
            intent.setComponent(ComponentName(info.packageName, info.name)))
        controllers.add(controller)
        return controller.setup().get().also { layout(it) }
    }

    // clicks the picker's source titled [title]
    private fun pickSource(picker: LocationPickerActivity, title: String) {
        val grid = findList(picker.window.decorView)!!
        val position = (0 until grid.adapter!!.itemCount).first {
            val row = grid.findViewHolderForAdapterPosition(it)!!.itemView as ViewGroup
            (row.getChildAt(1) as TextView).text.toString() == title
        }
        grid.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    private fun findList(view: View): RecyclerView? {
        if (view is RecyclerView) return view
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) findList(view.getChildAt(i))?.let { return it }
        }
        return null
    }

    // the screen's window laid out (the lists' rows made)
    private fun layout(activity: Activity) {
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
        for (c in controllers.asReversed()) runCatching { c.pause().stop().destroy() }
        RecentlyUsedLocations().clear()
        val projects = ProjectManager.getInstance()
        for (p in projects.sorted(ProjectsManager.SortOrder.RECENTLY_USED)) projects.removeProject(p)
    }
}
