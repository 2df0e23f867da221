/*
 * Sets up debugging aids for app performance: a shared StopWatch and StrictMode thread and VM
 * policies that only log violations. enableStrictMode checks the private isEnabled gate first.
 * That gate uses reflection only when DevOptions reports enabled.
 */
package app

import android.graphics.Color
import android.os.StrictMode
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.ViewConfiguration
import o.LogCategory

/**
 * Utility class for debugging App Performance.
 */
object AppPerformance {

    /**
     * Started inside also during object initialization, so elapsed time counts from the first
     * access to AppPerformance; getStopWatch hands out this same instance.
     */
    private val stopWatch = StopWatch(
        tag = "APP_WATCH",
        category = "Runtime",
        logger = LogCategory.default
    ).also { it.start() }

    fun getStopWatch() = stopWatch

    const val THRESHOLD = 8

    /**
     * Attempt to turn on [StrictMode] for the Application.
     */
    fun enableStrictMode() {
        // When the gate is off, no policy is installed and any existing StrictMode settings stay
        // as they are.
        if (!isEnabled()) {
            return
        }

        val threadBuilder = StrictMode.ThreadPolicy.Builder().detectCustomSlowCalls()
            .detectNetwork()

        if (BuildConfig.DEBUG) {
            threadBuilder.detectResourceMismatches()
        }

        // With only penaltyLog, violations are written to the log and the offending thread keeps
        // running.
        StrictMode.setThreadPolicy(threadBuilder.penaltyLog().build())

        val vmBuilder = StrictMode.VmPolicy.Builder().detectActivityLeaks()
            .detectLeakedClosableObjects().detectLeakedSqlLiteObjects()
            .detectLeakedRegistrationObjects()

        vmBuilder.detectFileUriExposure()

        StrictMode.setVmPolicy(vmBuilder.penaltyLog().build())
    }

    /**
     * Returns false without reflection when DevOptions is off. Otherwise a static field value is
     * read, a reflected method is invoked on it, and a second method is invoked on that result;
     * the second call's Boolean is returned.
     */
    private fun isEnabled(): Boolean {
        return if (DevOptions.isEnabled()) {
            // member names below are looked up by reflection
            val instance = (ClassLookup.load(
                14 - KeyEvent.getDeadChar(0, 0),
                (ViewConfiguration.getTouchSlop() shr 8).toChar(),
                35 - (ViewConfiguration.getScrollBarSize() shr 8)
            ) as Class<*>).getField("MediaBrowserCompat\$CustomActionResultReceiver").get(null)
            val state = try {
                (ClassLookup.load(
                    -16777202 - Color.rgb(0, 0, 0),
                    KeyEvent.normalizeMetaState(0).toChar(),
                    KeyEvent.getDeadChar(0, 0) + 35
                ) as Class<*>).getMethod("RemoteActionCompatParcelizer").invoke(instance)
            } catch (e: Throwable) {
                // Reflective invoke wraps what the target throws, so the cause is rethrown when
                // present and the caller sees the underlying error.
                throw e.cause ?: e
            }
            val enabled = try {
                (ClassLookup.load(
                    11 - MotionEvent.axisFromString(""),
                    (53180 - TextUtils.indexOf("", '0')).toChar(),
                    9 - TextUtils.getCapsMode("", 0, 0)
                ) as Class<*>).getMethod("MediaBrowserCompat\$CustomActionResultReceiver")
                    .invoke(state) as Boolean
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            enabled
        } else {
            false
        }
    }
}
