package o

import java.util.Timer
import java.util.TimerTask
import app.Logger4
import o.PrefsRegistry as AppHolder

/**
 * Class to check when GPS provider has just new fix, or if fix was
 * lost for some time.
 */
class GpsFixTimer private constructor() {

    /** Timer for delayed playing given sound when fix lost for delay period */
    private var timer: Timer? = null

    /** Current fix state: 0 - none, 1 - acquired, 2 - lost */
    private var state = 0
    
    /**
     * Method called when GPS fix is automatically acquired.
     */
    @Synchronized
    fun onFixAcquired() {
        // reset timer, if exists
        timer?.let {
            // This is cancelled before the state check, so any repeating fix-lost alarm stops on
            // every acquired fix.
            it.cancel()
            timer = null
        }

        // if there was a fix before, do nothing
        if (state == 1) {
            return
        }

        // change current state
        state = 1

        // play information notification about new fix
        if (AppHolder.instance.gpsFixAcquiredNotify.notifyEnabled) {
            Logger4.d("onGpsFixAcquire(), play notify")
            AppHolder.instance.gpsFixAcquiredNotify.notifySound().playSound()
        }
    }

    @Synchronized
    fun onFixLost() {
        // if the fix is already lost, do nothing
        if (state == 2) {
            // Repeated lost reports neither replay the sound nor restart the alarm.
            return
        }

        // change current state
        state = 2

        // clear current timer
        timer?.let {
            // Cancelling here keeps at most one repeat timer alive.
            it.cancel()
            timer = null
        }

        // notify about loosing GPS fix
        notifyFixLost()
    }

    /**
     * Notify using sound about lost GPS fix
     *
     */
    @Synchronized
    private fun notifyFixLost() {
        // check for fix lost alarm
        if (AppHolder.instance.gpsFixLostNotify.notifyEnabled && this === instance && state == 2) {
            // Only the current instance gets here, so after release() a pending task neither plays
            // a sound nor reschedules.
            Logger4.d("notifyGpsFixLost(), play notify")
            AppHolder.instance.gpsFixLostNotify.notifySound().playSound()

            // schedule repeated notification
            val delay = AppHolder.instance.gpsFixLostNotify.delaySeconds()
            // check if current delay is valid
            if (delay > 0) {
                // fix is off, schedule new timer
                timer?.cancel()
                timer = Timer()
                // Each run calls notifyFixLost again, so the sound repeats every delay until the
                // fix returns or release() runs. Seconds become ms, e.g. 30 gives 30000.
                timer!!.schedule(object : TimerTask() {
                    override fun run() {
                        notifyFixLost()
                    }
                }, (delay * 1000).toLong())
            }
        }
    }

    companion object {
        /** Instance of object to use, or null there is no instance */
        private var instance: GpsFixTimer? = null

        fun getInstance(): GpsFixTimer {
            // The instance is created lazily and reused until release() clears it.
            return instance ?: GpsFixTimer().also {
                instance = it
            }
        }

        /**
         * Release all resources and stop any actions from timer.
         */
        fun release() {
            instance?.let {
                // stop timer, if there is created
                it.timer?.cancel()

                // clear state
                it.state = 0
            }

            // clear instance
            instance = null
        }
    }
}
