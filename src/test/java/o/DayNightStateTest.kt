package o

import android.location.Location
import android.location.LocationManager
import android.os.Looper
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * With the map's automatic night colours on, the day/night state started with the application
 * follows the sun at the location fixes and posts each flip.
 */
@RunWith(RobolectricTestRunner::class)
class DayNightStateTest {

    private val heard = ArrayList<Boolean>()

    @Subscribe
    fun onDayNight(e: DayNightStateService.DayNightChangedEvent) {
        heard.add(e.isDay)
    }

    @After
    fun tearDown() {
        EventBus.getDefault().unregister(this)
    }

    @Test
    fun stateFollowsTheSunAtTheLocation() {
        AppSettings.put("KEY_B_MAP_COLOR_MODE_ON", true)
        AppSettings.put("KEY_I_MAP_COLOR_MODE", 1)
        AppSettings.put("KEY_B_MAP_NIGHT_MODE_AUTO", true)
        EventBus.getDefault().register(this)

        // on the equator, the longitude where it is noon now and the one where it is midnight
        val now = System.currentTimeMillis()
        val utcHours = (now % 86_400_000L) / 3_600_000.0
        val noonLon = normalize((12.0 - utcHours) * 15.0)
        val midnightLon = normalize(noonLon + 180.0)

        feed(midnightLon, now)
        check()
        assertEquals(false, DayNightStateService.isDay)
        heard.clear()

        feed(noonLon, now)
        check()
        assertEquals(true, DayNightStateService.isDay)
        feed(midnightLon, now)
        check()
        assertEquals(false, DayNightStateService.isDay)
        assertEquals(listOf(true, false), heard)
    }

    // five minutes of the main thread: one run of the service's periodic check
    private fun check() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5))
    }

    // a GPS fix two hours old (older than the service keeps a location), as the GNSS source hands it
    private fun feed(lon: Double, now: Long) {
        LocationTracker.update(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 0.5
            longitude = lon
            time = now - 2 * 3_600_000L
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
