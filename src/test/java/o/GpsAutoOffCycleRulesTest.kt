package o

import android.content.Context
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/**
 * The GPS auto-off cycle of the built-in tracker (`GpsTrackerBase.checkLocation`, its settings
 * read from the first commit's GPS auto-off setting `PrefGpsAutoOff`): with the cycle on, the third
 * fix within the set accuracy sends the GPS to sleep (an alarm wakes it after the sleep length) and
 * the count starts again; a less accurate fix counts nothing; with the cycle off, or a sleep length
 * of 0, no fix is held back. The program's start does not reach the tracker (the GPS source stops at
 * `SensorOrientation`'s hidden lookup), so it is made here as `GnssLocationTracker.onStart` makes it.
 */
@RunWith(RobolectricTestRunner::class)
class GpsAutoOffCycleRulesTest {

    private val context: Context = RuntimeEnvironment.getApplication()
    private lateinit var tracker: GpsTrackerBase

    @Before
    fun setUp() {
        AppSettings.put("KEY_B_GPS_SLEEP_ALLOW", true)
        AppSettings.put("KEY_S_GPS_SLEEP_LENGTH", "120")
        AppSettings.put("KEY_S_GPS_SLEEP_MIN_ACCURACY", "20")
        tracker = GpsTrackerBase.create(context, GnssLocationTracker())
    }

    @After
    fun tearDown() {
        tracker.destroy()
        ShadowLooper.idleMainLooper()
    }

    private fun fix(accuracy: Float) = TrackPoint(50.0, 14.0).apply { setAccuracy(accuracy) }

    @Test
    fun thirdAccurateFixSendsTheGpsToSleep() {
        assertFalse(tracker.checkLocation(fix(5f)))
        assertTrue(tracker.checkLocation(fix(50f)))
        assertFalse(tracker.checkLocation(fix(20f)))
        assertNull(shadowOf(tracker.alarmManager).nextScheduledAlarm)

        val before = System.currentTimeMillis()
        assertTrue(tracker.checkLocation(fix(10f)))
        val wake = shadowOf(tracker.alarmManager).nextScheduledAlarm!!
        assertTrue(wake.triggerAtMs - before in 120_000L..125_000L)
        assertEquals("INTENT_ACTION_ENABLE_LOC", shadowOf(wake.operation).savedIntent.action)

        // the count starts again
        assertFalse(tracker.checkLocation(fix(5f)))
    }

    @Test
    fun cycleOffOrNoSleepHoldsNoFix() {
        AppSettings.put("KEY_B_GPS_SLEEP_ALLOW", false)
        repeat(4) { assertTrue(tracker.checkLocation(fix(5f))) }

        AppSettings.put("KEY_B_GPS_SLEEP_ALLOW", true)
        AppSettings.put("KEY_S_GPS_SLEEP_LENGTH", "0")
        repeat(4) { assertTrue(tracker.checkLocation(fix(5f))) }
        assertNull(shadowOf(tracker.alarmManager).nextScheduledAlarm)
    }
}
