package o

import com.dradenia.locus.core.R
import common.AppHolder
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The sport activity catalogue keeps the five last chosen activities (newest first) at the top of
 * its chooser menu, and hiking takes walking's ranges with raised upper bounds.
 */
@RunWith(RobolectricTestRunner::class)
class ActivityRegistryTest {

    private val key = "KEY_S_RECENTLY_USED_ACTIVITIES"

    @Before
    fun setUp() {
        AppHolder.application = RuntimeEnvironment.getApplication()
        AppSettings.remove(key)
    }

    @After
    fun tearDown() {
        AppSettings.remove(key)
    }

    @Test
    fun chosenActivitiesLeadTheMenuNewestFirst() {
        assertEquals(R.string.activities_land, ActivityRegistry.buildMenuItems().first().nameRes)

        for (id in listOf(ActivityWalking.ID, ActivityHiking.ID, ActivityRunning.ID,
                ActivityCycling.ID, ActivitySwimming.ID, ActivityRowing.ID)) {
            ActivityRegistry.markRecent(ActivityRegistry.byId(id))
        }
        ActivityRegistry.markRecent(ActivityRegistry.byId(ActivityRunning.ID))
        ActivityRegistry.markRecent(ActivityRegistry.byId(ActivityNoActivity.ID))

        val items = ActivityRegistry.buildMenuItems()
        assertEquals(true, items[0].isHeader)
        assertEquals(R.string.recently_used, items[0].nameRes)
        assertEquals(listOf(ActivityRunning.ID, ActivityRowing.ID, ActivitySwimming.ID,
                ActivityCycling.ID, ActivityHiking.ID), items.subList(1, 6).map { it.activity!!.id })
        assertEquals(true, items[6].isHeader)
        assertEquals("hiking", ActivityRegistry.byKey("HIKING").key)

        val walking = ActivityRegistry.byId(ActivityWalking.ID).ranges()
        val hiking = ActivityRegistry.byId(ActivityHiking.ID).ranges()
        assertEquals(walking.size, hiking.size)
        assertEquals(walking[0].second * 1.15f, hiking[0].second, 0.0001f)
    }
}
