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
}
