/*
 * Forwards each calculated distance from the device to a DistanceListener, then tells the owning
 * SensorAccessHandler that new data arrived.
 */
package o

import java.math.BigDecimal
import java.util.EnumSet

/**
 * decimalBase goes to DistanceReceiver; observeSpeedAndDistance passes the wheel diameter here.
 */
class DistanceCallback(
        decimalBase: BigDecimal,
        private val allocate: DistanceListener,
        private val handler: SensorAccessHandler) : SpeedDistanceDevice.DistanceReceiver(decimalBase) {

    override fun onCalculatedValue(estTimestamp: Long, eventFlags: EnumSet<EventFlag>?, decodedManufacturerSpecific: BigDecimal) {
        allocate.onValue(decodedManufacturerSpecific.toFloat())
        SensorAccessHandler.dispatchDataChanged(handler)
    }
}
