/*
 * Loads one sensor from the registry by the "sensorId" saved-state argument, copies its editable
 * settings into state flows, and checks three of them as they change. The id, description and
 * label flows each have an error flow that a collector sets to a message or to null on every
 * change. The flows from rateState to limitState are copied as they are and have no checks.
 * applySensorState writes the flow values back onto the sensor, and the sensor type decides which
 * fields it writes.
 */
package o

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import app.SensorInfo as Reflector
import app.SensorRegistry as SensorsManager
import com.dradenia.android.library.core.utils.exceptions.InvalidParameterException
import com.dradenia.android.sensors.R
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class CamelCaseStyle(state: SavedStateHandle) : BaseViewModel() {

    // sensor to edit
    val sensor: Reflector

    // name of sensor
    val nameState: MutableStateFlow<String>

    val idState: MutableStateFlow<String>

    // validation error of the id value
    val unitState: MutableStateFlow<String?>

    val descState: MutableStateFlow<String>

    // validation error of the description value
    val extraState: MutableStateFlow<String?>

    val labelState: MutableStateFlow<String>

    // info about error related to sensor label
    val errorState: MutableStateFlow<String?>

    val rateState: MutableStateFlow<Int>

    val minState: MutableStateFlow<Int>
    val maxState: MutableStateFlow<Int>

    val limitState: MutableStateFlow<Int>

    init {
        val sManager = SensorsManager

        // load sensor data
        val sensorId = state.get<Long>("sensorId")
        // A missing "sensorId" is looked up as 0L, and if no sensor is found the view model fails
        // to construct with InvalidParameterException.
        sensor = sManager.findById(sensorId ?: 0L)
            ?: throw InvalidParameterException("Unable to find sensor ${state.get<Long>("sensorId")}")
        nameState = MutableStateFlow(sensor.displayName())
        // Numeric fields are held as text and are converted back only in the collectors below and
        // in applySensorState.
        idState = MutableStateFlow(sensor.circumference.toString())
        unitState = MutableStateFlow(null)
        descState = MutableStateFlow(sensor.netAddress)
        extraState = MutableStateFlow(null)
        labelState = MutableStateFlow(sensor.netPort.toString())
        errorState = MutableStateFlow(null)
        rateState = MutableStateFlow(sensor.usbBaudRate)
        minState = MutableStateFlow(sensor.usbDataBits)
        maxState = MutableStateFlow(sensor.usbStopBits)
        limitState = MutableStateFlow(sensor.usbParity)

        // start listening to modification of values
        idState.onEach {
            val convertedId = NumberUtils.parseInt(it)
            if (convertedId !in 1000..3000) {
                unitState.value = ResourceUtils.getString(R.string.out_of_range)
            } else {
                unitState.value = null
            }
        }.launchIn(viewModelScope)
        descState.onEach {
            if (it.isBlank()) {
                extraState.value = ResourceUtils.getString(R.string.invalid_value)
            } else {
                extraState.value = null
            }
        }.launchIn(viewModelScope)

        // label value is valid only in range 1..65535
        labelState.onEach {
            val status = NumberUtils.parseInt(it)
            // Zero, negatives and anything from 65536 up are rejected, so "65535" clears the error
            // and "65536" sets it.
            if (status <= 0 || status >= 65536) {
                errorState.value = ResourceUtils.getString(R.string.invalid_value)
            } else {
                errorState.value = null
            }
        }.launchIn(viewModelScope)
    }

    fun applySensorState() {
        // If the edited name still equals the default name, an empty user name is stored instead
        // of a copy of the default.
        if (sensor.defaultName() == nameState.value) {
            sensor.userName = ""
        } else {
            sensor.userName = nameState.value
        }
        // Each group of fields is written only when the sensor type uses it, so a network sensor
        // keeps its USB values.
        if (sensor.type.hasCircumference) {
            sensor.circumference = NumberUtils.parseInt(idState.value)
        }
        if (sensor.type.connection == Qualifier.NETWORK) {
            sensor.netAddress = descState.value
            sensor.netPort = NumberUtils.parseInt(labelState.value)
        }
        if (sensor.type.connection == Qualifier.USB) {
            sensor.usbBaudRate = rateState.value
            sensor.usbDataBits = minState.value
            sensor.usbStopBits = maxState.value
            sensor.usbParity = limitState.value
        }
    }
}
