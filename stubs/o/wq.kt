/*
 * Stand-in for the ANT+ plugin library's AntPlusBikeSpeedDistancePcc (com.dsi.ant.plugins.antplus.pcc,
 * shrunk to wq in the app): access to an ANT+ bike speed sensor through the ANT+ plugins (see wy),
 * which are not served on Maven Central. The device stand-in is a wheel turning twice a second: each
 * data page carries the time of the wheel's last revolution (1/1024 s) and the cumulative revolution
 * count, as the sensor's pages do; the calculated receivers work speed (m/s) and distance (m) out of
 * them with the wheel circumference they are given.
 */
package o

import android.app.Activity
import android.content.Context
import java.math.BigDecimal
import java.math.MathContext

class wq internal constructor(deviceNumber: Int) : wy(deviceNumber, "Bike Speed Sensor") {

    /** Receiver of the speed calculated with [wheelCircumference] (m). */
    abstract class CalculatedSpeedReceiver(private val wheelCircumference: BigDecimal) {

        private var lastEventTime = -1L
        private var lastRevolutions = 0L

        abstract fun onNewCalculatedSpeed(estTimestamp: Long, calculatedSpeed: BigDecimal)

        internal fun onRawSpeedData(estTimestamp: Long, eventTime: Long, cumulativeRevolutions: Long) {
            if (eventTime == lastEventTime) {
                return
            }
            if (lastEventTime >= 0) {
                val metres = wheelCircumference.multiply(BigDecimal(cumulativeRevolutions - lastRevolutions))
                onNewCalculatedSpeed(estTimestamp, metres.multiply(BigDecimal(1024))
                    .divide(BigDecimal(eventTime - lastEventTime), MathContext.DECIMAL64))
            }
            lastEventTime = eventTime
            lastRevolutions = cumulativeRevolutions
        }
    }

    /** Receiver of the distance (m) calculated with [wheelCircumference] (m) since the first page. */
    abstract class CalculatedAccumulatedDistanceReceiver(private val wheelCircumference: BigDecimal) {

        private var firstRevolutions = -1L

        abstract fun onNewCalculatedAccumulatedDistance(estTimestamp: Long, calculatedAccumulatedDistance: BigDecimal)

        internal fun onRawSpeedData(estTimestamp: Long, cumulativeRevolutions: Long) {
            if (firstRevolutions < 0) {
                firstRevolutions = cumulativeRevolutions
            }
            onNewCalculatedAccumulatedDistance(estTimestamp,
                wheelCircumference.multiply(BigDecimal(cumulativeRevolutions - firstRevolutions)))
        }
    }

    @Volatile
    private var speedReceiver: CalculatedSpeedReceiver? = null

    @Volatile
    private var distanceReceiver: CalculatedAccumulatedDistanceReceiver? = null

    fun subscribeCalculatedSpeedEvent(receiver: CalculatedSpeedReceiver?) {
        speedReceiver = receiver
    }

    fun subscribeCalculatedAccumulatedDistanceEvent(receiver: CalculatedAccumulatedDistanceReceiver?) {
        distanceReceiver = receiver
    }

    override fun sendPage(estTimestamp: Long, time: Long) {
        val revolutions = time * REVOLUTIONS_PER_SECOND / 1000
        val eventTime = revolutions * 1024 / REVOLUTIONS_PER_SECOND
        speedReceiver?.onRawSpeedData(estTimestamp, eventTime, revolutions)
        distanceReceiver?.onRawSpeedData(estTimestamp, revolutions)
    }

    companion object {

        private const val REVOLUTIONS_PER_SECOND = 2L

        /** Request access through the plugins' search for a bike speed sensor. */
        @JvmStatic
        fun RemoteActionCompatParcelizer(activity: Activity, context: Context,
                                         callback: CustomActionResultReceiver<wq>,
                                         stateReceiver: DeviceStateReceiver): wG<wq> =
            requestAccess(context, 0, ::wq, callback, stateReceiver)

        /** Request access to the bike speed sensor [antDeviceNumber] (0: the first found). */
        @JvmStatic
        fun read(context: Context, antDeviceNumber: Int, searchProximityThreshold: Int,
                 isSpdCadCombinedSensor: Boolean, callback: CustomActionResultReceiver<wq>,
                 stateReceiver: DeviceStateReceiver): wG<wq> =
            requestAccess(context, antDeviceNumber, ::wq, callback, stateReceiver)

        /** Name of the missing dependency. */
        @JvmStatic
        fun RemoteActionCompatParcelizer(): String = PLUGINS_NAME

        /** Package of the missing dependency. */
        @JvmStatic
        fun write(): String = PLUGINS_PACKAGE
    }
}
