package o

import android.os.Looper
import android.view.View
import com.dradenia.locus.core.gis.R
import com.dradenia.locus.gis.core.MainActivityGis
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The main screen's dashboard toggle (MacPanelDashboard) hides its five items with a fade
 * (setVisibilityAnimated of o/ViewUtils.kt through ViewTransitions): they stay laid out while
 * they fade and are gone when it ends; a second tap shows them again.
 */
@RunWith(RobolectricTestRunner::class)
class DashboardToggleTest {

    @Test
    fun toggleFadesItemsOutAndShowsThemAgain() {
        val main = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()
        val looper = shadowOf(Looper.getMainLooper())
        looper.idle()
        val ids = intArrayOf(R.id.dashboard_item_view_01, R.id.dashboard_item_view_02,
                R.id.dashboard_item_view_03, R.id.dashboard_item_view_04, R.id.dashboard_item_view_05)
        val items = ids.map { main.findViewById<View>(it) }
        assertTrue(items.all { it.visibility == View.VISIBLE })
        val toggle = main.findViewById<View>(R.id.ib_dashboard_toggle)

        // hide: mid-fade the items are still there, partly transparent
        toggle.performClick()
        var steps = 0
        while (items[0].alpha == 1f && steps++ < 100) looper.runOneTask()
        assertTrue(items.all { it.visibility == View.VISIBLE && it.alpha < 1f })
        looper.idleFor(Duration.ofMillis(500))
        assertEquals(List(5) { View.GONE }, items.map { it.visibility })
        assertTrue(items.all { it.alpha == 1f })

        // show again
        toggle.performClick()
        looper.idleFor(Duration.ofMillis(500))
        assertEquals(List(5) { View.VISIBLE }, items.map { it.visibility })
        assertTrue(items.all { it.alpha == 1f })
    }
}
