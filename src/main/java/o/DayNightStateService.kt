/*
 * Tracks whether it is currently day at the device's location and posts a DayNightChangedEvent on
 * the EventBus when that changes. A periodic task runs every five minutes while the display
 * settings enable the check, and calls checkDayNightState. That method recomputes the state
 * through computeIsDay, which uses SunCalculator with a cached or last known location. isDay is
 * written only by its initializer and by that check.
 */
package o

import java.util.Calendar
import java.util.Date
import java.util.concurrent.TimeUnit
import app.Logger4
import org.greenrobot.eventbus.EventBus

object DayNightStateService : AppService() {

    /**
     * Declared before isDay so that it is already null when isDay's initializer calls
     * computeIsDay.
     */
    private var cachedLocation: Location2? = null

    /**
     * If no location is known at initialization, computeIsDay returns the property's current
     * value, which is still the JVM default false.
     */
    var isDay: Boolean = computeIsDay()
        private set

    private val dayNightTask: PeriodicTask = object : PeriodicTask() {
        private val period = TimeUnit.MINUTES.toMillis(5)
        private val check: () -> Unit = { checkDayNightState() }

        override fun periodMillis(): Long = period

        override fun isEnabled(): Boolean =
            (DisplaySettings.Companion.store().value() as DisplaySettings).dayNightCheckEnabled()

        override fun action(): () -> Unit = check
    }

    override fun periodicTask(): PeriodicTask = dayNightTask

    private fun checkDayNightState() {
        val logger = LogCategory.default
        // The debug line is logged only when the default category's minimum priority is at or
        // below DEBUG.
        if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(null, LogFormatter.format(logger, null), "checkDayNightState()")
        }
        val newState = computeIsDay()
        // No event is posted when the state is unchanged, so subscribers see only transitions.
        if (newState == isDay) return
        isDay = newState
        EventBus.getDefault().post(DayNightChangedEvent(newState))
    }

    // A cached location older than one hour is replaced by the latest known one.
    private fun computeIsDay(): Boolean {
        val location = cachedLocation?.takeIf { LocationUtils.ageMillis(it) < TimeUnit.HOURS.toMillis(1) }
            ?: LocationProvider.lastLocation() ?: return isDay
        cachedLocation = location
        val now = Calendar.getInstance()
        now.time = Date()
        return SunCalculator.isDay(SunCalculator.Zenith.OFFICIAL, location, now)
    }

    override fun serviceName(): String = "DayNightStateService"

    data class DayNightChangedEvent(val isDay: Boolean)
}
