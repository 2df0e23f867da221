/*
 * Stand-in for the ANT+ plugin library's AntPlusBikePowerPcc (com.dsi.ant.plugins.antplus.pcc,
 * shrunk to wp in the app): access to an ANT+ bike power meter through the ANT+ plugins (see wy),
 * which are not served on Maven Central. The device stand-in is a crank pedalled at 90 rpm with
 * 200 W: each power-only data page carries the event count, the accumulated power (W) and the
 * instantaneous cadence, as the meter's pages do; the calculated power is the accumulated power
 * added since the previous page divided by the events since then.
 */
package o

import android.app.Activity
import android.content.Context
import java.math.BigDecimal
import java.math.MathContext

class wp internal constructor(deviceNumber: Int) : wy(deviceNumber, "Bike Power Sensor") {

    /** Receiver of the calculated power (W). */
    fun interface CalculatedPowerReceiver {
        fun onNewCalculatedPower(estTimestamp: Long, calculatedPower: BigDecimal)
    }

    /** Receiver of the calculated crank cadence (rpm). */
    fun interface CalculatedCrankCadenceReceiver {
        fun onNewCalculatedCrankCadence(estTimestamp: Long, calculatedCrankCadence: BigDecimal)
    }

    @Volatile
    private var powerReceiver: CalculatedPowerReceiver? = null

    @Volatile
    private var cadenceReceiver: CalculatedCrankCadenceReceiver? = null

    private var eventCount = 0L
    private var accumulatedPower = 0L
    private var lastEventCount = -1L
    private var lastAccumulatedPower = 0L

    fun subscribeCalculatedPowerEvent(receiver: CalculatedPowerReceiver?) {
        powerReceiver = receiver
    }

    fun subscribeCalculatedCrankCadenceEvent(receiver: CalculatedCrankCadenceReceiver?) {
        cadenceReceiver = receiver
    }

    override fun sendPage(estTimestamp: Long, time: Long) {
        // the meter's page
        eventCount++
        accumulatedPower += INSTANTANEOUS_POWER
        // the plugin's calculation
        if (lastEventCount >= 0) {
            powerReceiver?.onNewCalculatedPower(estTimestamp, BigDecimal(accumulatedPower - lastAccumulatedPower)
                .divide(BigDecimal(eventCount - lastEventCount), MathContext.DECIMAL64))
        }
        cadenceReceiver?.onNewCalculatedCrankCadence(estTimestamp, BigDecimal(INSTANTANEOUS_CADENCE))
        lastEventCount = eventCount
        lastAccumulatedPower = accumulatedPower
    }

    companion object {

        private const val INSTANTANEOUS_POWER = 200L

        private const val INSTANTANEOUS_CADENCE = 90

        /** Request access through the plugins' search for a bike power meter. */
        @JvmStatic
        fun IconCompatParcelizer(activity: Activity, context: Context,
                                 callback: CustomActionResultReceiver<wp>,
                                 stateReceiver: DeviceStateReceiver): wG<wp> =
            requestAccess(context, 0, ::wp, callback, stateReceiver)

        /** Request access to the bike power meter [antDeviceNumber] (0: the first found). */
        @JvmStatic
        fun read(context: Context, antDeviceNumber: Int, searchProximityThreshold: Int,
                 callback: CustomActionResultReceiver<wp>, stateReceiver: DeviceStateReceiver): wG<wp> =
            requestAccess(context, antDeviceNumber, ::wp, callback, stateReceiver)

        /** Name of the missing dependency. */
        @JvmStatic
        fun RemoteActionCompatParcelizer(): String = PLUGINS_NAME

        /** Package of the missing dependency. */
        @JvmStatic
        fun write(): String = PLUGINS_PACKAGE
    }
}
