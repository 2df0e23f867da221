/*
 * Routes Bluetooth GATT notifications by characteristic UUID and reports true when the
 * characteristic was consumed. Power notifications go to measurementSet, and cycling speed and
 * cadence notifications go to cadenceHandler. The two handlers write into the same speedState.
 */
package o

import android.bluetooth.BluetoothGattCharacteristic
import app.SensorContext
import app.SensorProperty as SensorState

class SensorHandler(context: SensorContext) : SensorHandlerBase(context) {

    private val powerState = PowerState()
    private val speedState = SpeedState(false)
    private val cadenceState = CadenceState(false, false)
    private val measurementSet = MeasurementSet(powerState, speedState)
    /**
     * The circumference is read from settings once, when the handler is built.
     */
    private val cadenceHandler = CadenceHandler(speedState, cadenceState, settings().circumference)

    override fun measurementTypes(): Array<MeasurementType> {
        return arrayOf(
            MeasurementType.PWR_MEASUREMENT,
            MeasurementType.CSC_MEASUREMENT
        )
    }

    override fun handleCharacteristic(characteristic: BluetoothGattCharacteristic) = when (characteristic.uuid) {

        // Notification of a updated power measurement
        MeasurementType.PWR_MEASUREMENT.uuid() -> {
            measurementSet.onCharacteristic(characteristic)
            true
        }

        // Notification of a updated Cycling Speed and Cadence measurement.
        MeasurementType.CSC_MEASUREMENT.uuid() -> {
            // While measurementSet reports cadence enabled, these notifications are still consumed
            // and return true but are not parsed.
            if (!measurementSet.isCadenceEnabled) {
                cadenceHandler.onCharacteristic(characteristic)
            }
            true
        }

        // no relevant characteristic
        else -> false
    }

    /**
     * cadenceState is not listed among the exposed states.
     */
    override fun supportedStates(): Array<SensorState<*>> {
        return arrayOf(powerState, speedState)
    }
}
