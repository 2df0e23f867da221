package o

import android.content.Context
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import app.Logger4

/**
 * Short vibrations of the device that confirm a gesture on the map, such as the start of moving a
 * point of the selection.
 */
object VibrationSupport {

    // length of the confirming vibration, in ms
    private const val CONFIRM_MS = 40L

    /**
     * Vibrates shortly once; does nothing on a device without a vibrator or where vibrating is
     * not allowed.
     */
    @JvmStatic
    fun vibrate() {
        val vibrator = AppContext.context.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator
        if (vibrator == null || !vibrator.hasVibrator()) {
            return
        }
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createOneShot(CONFIRM_MS, VibrationEffect.DEFAULT_AMPLITUDE))
            } else {
                @Suppress("DEPRECATION")
                vibrator.vibrate(CONFIRM_MS)
            }
        } catch (e: SecurityException) {
            // the app was not granted the vibrate permission
            Logger4.w("vibrate(), not allowed: $e")
        }
    }

    /**
     * Vibrates once for [ms] milliseconds; does nothing on a device without a vibrator or where
     * vibrating is not allowed.
     */
    @JvmStatic
    fun vibrateFor(ms: Long) {
        vibrate(longArrayOf(0L, ms))
    }

    /**
     * Vibrates a notification's pattern: '.' short (150 ms), '-' long (500 ms), each followed by a
     * 150 ms gap, ' ' a further 300 ms pause (the pattern the notification settings store).
     */
    @JvmStatic
    fun vibrate(pattern: String) {
        val timings = arrayListOf(0L)
        for (c in pattern) {
            when (c) {
                '.' -> { timings.add(150L); timings.add(150L) }
                '-' -> { timings.add(500L); timings.add(150L) }
                ' ' -> timings[timings.size - 1] = timings[timings.size - 1] + 300L
            }
        }
        vibrate(timings.toLongArray())
    }

    // off and on times in ms, starting with an off time; played once
    private fun vibrate(timings: LongArray) {
        val vibrator = AppContext.context.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator
        if (vibrator == null || !vibrator.hasVibrator() || timings.size < 2) {
            return
        }
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createWaveform(timings, -1))
            } else {
                @Suppress("DEPRECATION")
                vibrator.vibrate(timings, -1)
            }
        } catch (e: SecurityException) {
            // the app was not granted the vibrate permission
            Logger4.w("vibrate(), not allowed: $e")
        }
    }
}
