package o

import android.location.Location
import android.location.LocationManager
import android.os.Looper
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * When the day/night state (DayNightStateService) follows the sun: only while the map's night
 * colours are on in automatic mode (DisplaySettings.dayNightCheckEnabled), and at a location it
 * keeps for an hour before it takes a newer fix.
 */
@RunWith(RobolectricTestRunner::class)
class DayNightCheckRulesTest {

    private val heard = ArrayList<Boolean>()
    private val now = System.currentTimeMillis()
    private val noonLon = normalize((12.0 - (now % 86_400_000L) / 3_600_000.0) * 15.0)
    private val midnightLon = normalize(noonLon + 180.0)

    @Subscribe
    fun onDayNight(e: DayNightStateService.DayNightChangedEvent) {
        heard.add(e.isDay)
    }

    @Before
    fun setUp() {
        AppSettings.put("KEY_B_MAP_COLOR_MODE_ON", true)
        AppSettings.put("KEY_I_MAP_COLOR_MODE", 1)
        AppSettings.put("KEY_B_MAP_NIGHT_MODE_AUTO", true)
        // a known start: night at an old fix
        forgetLocation()
        feed(midnightLon, now - 2 * 3_600_000L)
        check()
        assertEquals(false, DayNightStateService.isDay)
        EventBus.getDefault().register(this)
    }

    @After
    fun tearDown() {
        EventBus.getDefault().unregister(this)
        AppSettings.put("KEY_B_MAP_COLOR_MODE_ON", null)
        AppSettings.put("KEY_I_MAP_COLOR_MODE", null)
        AppSettings.put("KEY_B_MAP_NIGHT_MODE_AUTO", null)
        forgetLocation()
    }

    // the service's kept location goes, so a test starts from its own fixes
    private fun forgetLocation() {
        DayNightStateService::class.java.getDeclaredField("cachedLocation").apply { isAccessible = true }
            .set(DayNightStateService, null)
    }

    @Test
    fun automaticNightModeOffStopsFollowingTheSun() {
        AppSettings.put("KEY_B_MAP_NIGHT_MODE_AUTO", false)
        feed(noonLon, now - 2 * 3_600_000L)
        check()
        assertEquals(false, DayNightStateService.isDay)
        assertEquals(emptyList<Boolean>(), heard)
    }

    @Test
    fun aColourModeOtherThanNightStopsFollowingTheSun() {
        // mode 2: a contrast mode, not the night colours
        AppSettings.put("KEY_I_MAP_COLOR_MODE", 2)
        feed(noonLon, now - 2 * 3_600_000L)
        check()
        assertEquals(false, DayNightStateService.isDay)
        assertEquals(emptyList<Boolean>(), heard)
    }

    @Test
    fun aFixYoungerThanAnHourIsKeptOverNewerFixes() {
        // a fresh fix at noon is taken (the old one is over an hour old) ...
        feed(noonLon, now)
        check()
        assertEquals(true, DayNightStateService.isDay)
        // ... and kept: a newer fix where it is night doesn't change the state
        feed(midnightLon, now)
        check()
        assertEquals(true, DayNightStateService.isDay)
        assertEquals(listOf(true), heard)
    }

    // five minutes of the main thread: one run of the service's periodic check
    private fun check() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5))
    }

    private fun feed(lon: Double, time: Long) {
        LocationTracker.update(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 0.5
            longitude = lon
            this.time = time
            accuracy = 5f
        }, GnssSourceMode.GNSS)
    }

    private fun normalize(lon: Double): Double {
        var l = lon % 360.0
        if (l > 180.0) l -= 360.0
        if (l < -180.0) l += 360.0
        return l
    }
}
