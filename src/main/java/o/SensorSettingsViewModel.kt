package o

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import app.SensorInfo
import app.SensorRegistry
import com.dradenia.android.library.core.utils.exceptions.InvalidParameterException
import com.dradenia.android.sensors.R
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

/**
 * Model of [SensorSettingsFragment]: the parameters of the sensor of the id the screen is opened
 * with ("sensorId"), edited, and their errors; [save] writes them to the sensor, which stores them
 * (as `com.dradenia.android.sensors.view.SensorSettingsDialog` does).
 */
class SensorSettingsViewModel(handle: SavedStateHandle) : BaseViewModel() {

    /** The sensor edited. */
    val sensor: SensorInfo = handle.get<Long>("sensorId").let { id ->
        id?.let { SensorRegistry.findById(it) } ?: throw InvalidParameterException("Unable to find sensor $id")
    }

    val name = FormField(sensor.displayName())

    /** Circumference of the wheel in mm. */
    val circumference = FormField(sensor.circumference.toString())

    /** Error of the circumference: a number of 1000 to 3000 mm is valid. */
    val circumferenceError: StateFlow<String?> = errorOf(circumference) {
        val value = it.trim().toIntOrNull()
        when {
            value == null -> ResourceUtils.getString(R.string.invalid_value)
            value < 1000 || value > 3000 -> ResourceUtils.getString(R.string.out_of_range)
            else -> null
        }
    }

    val ipAddress = FormField(sensor.netAddress)

    val ipAddressError: StateFlow<String?> = errorOf(ipAddress) {
        if (it.isBlank()) ResourceUtils.getString(R.string.invalid_value) else null
    }

    val port = FormField(sensor.netPort.toString())

    /** Error of the port: a number of 1 to 65535 is valid. */
    val portError: StateFlow<String?> = errorOf(port) {
        val value = it.trim().toIntOrNull()
        when {
            value == null -> ResourceUtils.getString(R.string.invalid_value)
            value < 1 || value > 65535 -> ResourceUtils.getString(R.string.out_of_range)
            else -> null
        }
    }

    val baudRate = FormField(sensor.usbBaudRate)
    val dataBits = FormField(sensor.usbDataBits)
    val stopBits = FormField(sensor.usbStopBits)
    val parity = FormField(sensor.usbParity)

    private fun errorOf(field: FormField<String>, check: (String) -> String?): StateFlow<String?> =
        field.flow.map(check).stateIn(viewModelScope, SharingStarted.Eagerly, check(field.value))

    /**
     * Writes the parameters the sensor's type has to the sensor (it stores them). A name equal to
     * the sensor's own name clears the name the user gave.
     */
    fun save() {
        if (sensor.type.hasCircumference) {
            sensor.circumference = circumference.value.trim().toInt()
        }
        if (sensor.type.connection == ConnectionType.NETWORK) {
            sensor.netAddress = ipAddress.value.trim()
            sensor.netPort = port.value.trim().toInt()
        }
        if (sensor.type.connection == ConnectionType.USB) {
            sensor.usbBaudRate = baudRate.value
            sensor.usbDataBits = dataBits.value
            sensor.usbStopBits = stopBits.value
            sensor.usbParity = parity.value
        }
        sensor.userName = if (sensor.displayName() == name.value) "" else name.value
    }
}

/** Type of the sensor. */
val SensorInfo.type: SensorType
    get() = sensorType

/** Title of the sensor type. */
val SensorType.titleRes: Int
    get() = nameRes

/** Icon of the sensor type. */
val SensorType.icon: Int
    get() = iconRes

/** The sensor type measures by a wheel, whose circumference it needs. */
val SensorType.hasCircumference: Boolean
    get() = isSpeed

/** Connection of the sensor type. */
val SensorType.connection: ConnectionType
    get() = connectionType
