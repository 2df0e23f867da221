package o

import android.content.Intent
import com.dradenia.locus.feature.stabilizedGps.StabilizedGpsActivity
import com.dradenia.locus.gis.core.MainActivityGis
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The list of location sources (o/Location.kt) on the started program: the fixed sources in their
 * order, then the stabilized GPS (registered for the API's get-location action), whose intent opens
 * its screen; a source moved in the list is stored and the list is read back in the new order.
 */
@RunWith(RobolectricTestRunner::class)
class LocationSourcesTest {

    @Test
    fun movedSourceIsStoredInItsNewPlace() {
        val main = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()
        val sources = Location.loadSources()
        assertEquals(listOf(10104L, 10101L, 10107L, 10106L, 10105L, 10103L, 10102L, 10111L, 10113L),
            sources.take(9).map { it.id })
        // the stabilized GPS, registered for the API's get-location action, is the last source
        assertEquals(10, sources.size)
        val stabilized = sources[9].tag as Intent
        assertEquals(main.getString(com.dradenia.locus.core.R.string.fga_name), sources[9].title.toString())

        // chosen, its intent opens the stabilized-GPS screen
        main.startActivity(stabilized)
        assertEquals(StabilizedGpsActivity::class.java.name,
            shadowOf(main).nextStartedActivity.component!!.className)
        assertEquals(main.getString(com.dradenia.locus.core.R.string.pick_on_map), sources[3].title.toString())

        // the map pick moved to the top
        Location.swapSources(sources[3], sources[0])
        val moved = Location.loadSources()
        assertEquals(listOf(10106L, 10104L, 10101L, 10107L), moved.take(4).map { it.id })
        assertEquals(com.dradenia.locus.core.R.drawable.ic_map, moved[0].icon)
    }

    @After
    fun tearDown() {
        AppSettings.remove("KEY_BA_LOC_SOURCES")
    }
}
