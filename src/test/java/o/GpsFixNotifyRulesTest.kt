package o

import android.content.Context
import android.os.Vibrator
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The GPS fix notifications of `GpsFixTimer`, called as the GNSS source calls it (a fix acquired
 * after its third GPS location, lost when none came for its wait): each is told only on a change
 * of the fix and only while switched on, the lost fix repeats after its delay until the fix comes
 * back or the source stops, and the vibration follows the stored pattern.
 */
@RunWith(RobolectricTestRunner::class)
class GpsFixNotifyRulesTest {

    private val app = RuntimeEnvironment.getApplication()
    private val vibrator get() = shadowOf(app.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator)

    @Test
    fun acquiredToldOnlyOnTheChangeToAFix() {
        notifyOn("GPS_FIX_ACQUIRE", "KEY_B_GPS_NOTIFY_FIX_ACQUIRED_ENABLED")
        GpsFixTimer.getInstance().onFixAcquired()
        assertTrue(told())

        // a further fix tells nothing
        GpsFixTimer.getInstance().onFixAcquired()
        assertFalse(told())

        // lost (not told, switched off) and acquired again: told again
        GpsFixTimer.getInstance().onFixLost()
        assertFalse(told())
        GpsFixTimer.getInstance().onFixAcquired()
        assertTrue(told())
    }

    @Test
    fun lostToldOnceThenRepeatedAfterItsDelayUntilTheFixReturns() {
        notifyOn("GPS_FIX_LOST", "KEY_B_GPS_NOTIFY_FIX_LOST_ENABLED")
        AppSettings.sharedPreferences.edit().putInt("KEY_I_GPS_SOUND_LOST_FIX_REPEAT_SEC", 1).commit()

        // acquired is switched off
        GpsFixTimer.getInstance().onFixAcquired()
        assertFalse(told())

        GpsFixTimer.getInstance().onFixLost()
        assertTrue(told())
        // a second report of the lost fix is not told again
        GpsFixTimer.getInstance().onFixLost()
        assertFalse(told())

        // after the delay of 1 s the lost fix is told again (by the timer's thread, which a busy
        // machine may run late); that run then sets its next repeat's timer, which is awaited too so
        // that the returning fix below cancels it
        val first = timerOfFix()
        val until = System.currentTimeMillis() + 15_000L
        while ((!vibrator.isVibrating || timerOfFix() === first) && System.currentTimeMillis() < until) Thread.sleep(20)
        assertTrue(told())

        // the fix returns: no more repeats
        GpsFixTimer.getInstance().onFixAcquired()
        Thread.sleep(1600L)
        assertFalse(told())
    }

    @Test
    fun stoppedSourceEndsTheRepeatAndStartsAfresh() {
        notifyOn("GPS_FIX_LOST", "KEY_B_GPS_NOTIFY_FIX_LOST_ENABLED")
        AppSettings.sharedPreferences.edit().putInt("KEY_I_GPS_SOUND_LOST_FIX_REPEAT_SEC", 1).commit()
        GpsFixTimer.getInstance().onFixLost()
        assertTrue(told())

        // the GNSS source stops (GnssLocationListener.stop releases the timer): no repeat
        GpsFixTimer.release()
        Thread.sleep(1600L)
        assertFalse(told())

        // the next source's lost fix is told again at once
        GpsFixTimer.getInstance().onFixLost()
        assertTrue(told())
    }

    @Test
    fun vibrationFollowsTheStoredPattern() {
        notifyOn("GPS_FIX_LOST", "KEY_B_GPS_NOTIFY_FIX_LOST_ENABLED")
        // short, pause, long: 150 ms on, 150 + 300 ms off, 500 ms on, 150 ms off
        AppSettings.sharedPreferences.edit().putString("KEY_S_GPS_FIX_LOST_NOTIFY_VIBRATE_PATTERN", ". -").commit()
        GpsFixTimer.getInstance().onFixLost()
        assertTrue(vibrator.isVibrating)
        assertArrayEquals(longArrayOf(0L, 150L, 450L, 500L, 150L), vibrator.pattern)
    }

    @After
    fun tearDown() {
        GpsFixTimer.release()
        AppSettings.sharedPreferences.edit().apply {
            for (k in AppSettings.sharedPreferences.all.keys) {
                if (k.contains("GPS_FIX_") || k.contains("GPS_NOTIFY_FIX") || k.contains("GPS_SOUND_LOST_FIX")) remove(k)
            }
        }.commit()
    }

    // notification [name] switched on under [enabledKey], vibrating without a sound
    private fun notifyOn(name: String, enabledKey: String) {
        AppSettings.sharedPreferences.edit()
            .putBoolean(enabledKey, true)
            .putString("KEY_S_${name}_NOTIFY_SOUND_SOURCE", "0")
            .putString("KEY_S_${name}_NOTIFY_VIBRATE_SOURCE", "1")
            .commit()
    }

    // the repeat timer the GPS fix timer holds now
    private fun timerOfFix(): Any? = GpsFixTimer::class.java.getDeclaredField("timer")
        .apply { isAccessible = true }.get(GpsFixTimer.getInstance())

    // a notification vibrated since the last look; the vibration is stopped for the next look
    private fun told(): Boolean {
        val vibrating = vibrator.isVibrating
        (app.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator).cancel()
        return vibrating
    }
}
